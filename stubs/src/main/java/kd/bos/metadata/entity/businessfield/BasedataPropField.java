/* Stand-in for the host platform's BasedataPropField: designer item type of a base-data field; only its class name is used. */
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField {
}
