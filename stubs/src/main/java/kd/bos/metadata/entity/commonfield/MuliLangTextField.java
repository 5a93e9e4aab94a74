/* Stand-in for the host platform's MuliLangTextField: designer item type of a multi-language text field; only its class name is used. */
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField {
}
