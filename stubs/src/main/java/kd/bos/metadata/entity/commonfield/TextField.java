/* Stand-in for the host platform's TextField: designer item type of a text field; only its class name is used. */
package kd.bos.metadata.entity.commonfield;

public class TextField {
}
