/* Stand-in for the host platform's LargeTextField: designer item type of a large text field; only its class name is used. */
package kd.bos.metadata.entity.commonfield;

public class LargeTextField {
}
