package org.bukkit.persistence;

/**
 * Stand-in for the server API: how a value is stored in a persistent data container.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<P> getPrimitiveType();
}
