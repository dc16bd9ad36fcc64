// Stand-in for Paper's API (plain in-memory host): how a value is stored in a persistent data container.
package org.bukkit.persistence;

import org.bukkit.standin.StandInPersistentDataType;

/**
 * P is the primitive form kept in the container, C the form callers see.
 */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = StandInPersistentDataType.primitive(String.class);
    PersistentDataType<Integer, Integer> INTEGER = StandInPersistentDataType.primitive(Integer.class);
    PersistentDataType<Long, Long> LONG = StandInPersistentDataType.primitive(Long.class);
    PersistentDataType<Double, Double> DOUBLE = StandInPersistentDataType.primitive(Double.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new StandInPersistentDataType<>(Byte.class, Boolean.class,
            b -> b != 0, c -> (byte) (c ? 1 : 0));

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex);

    C fromPrimitive(P primitive);
}
