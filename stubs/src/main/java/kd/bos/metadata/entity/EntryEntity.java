/* Stand-in for the host platform's EntryEntity: designer item type of an entry of an entity; only its class name is used. */
package kd.bos.metadata.entity;

public class EntryEntity {
}
