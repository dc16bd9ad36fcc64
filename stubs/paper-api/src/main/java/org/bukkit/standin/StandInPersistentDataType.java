// Stand-in for Paper's API (plain in-memory host): the persistent data types behind PersistentDataType's constants.
package org.bukkit.standin;

import java.util.function.Function;

import org.bukkit.persistence.PersistentDataType;

/**
 * Converts between stored and complex forms through two given functions; primitive() makes one
 * whose forms share a class, passing values unchanged.
 */
public final class StandInPersistentDataType<P, C> implements PersistentDataType<P, C> {

    private final Class<P> primitiveType;
    private final Class<C> complexType;
    private final Function<P, C> fromPrimitive;
    private final Function<C, P> toPrimitive;

    public StandInPersistentDataType(Class<P> primitiveType, Class<C> complexType,
                                     Function<P, C> fromPrimitive, Function<C, P> toPrimitive) {
        this.primitiveType = primitiveType;
        this.complexType = complexType;
        this.fromPrimitive = fromPrimitive;
        this.toPrimitive = toPrimitive;
    }

    /** A type whose stored form is the value itself. */
    public static <T> StandInPersistentDataType<T, T> primitive(Class<T> type) {
        return new StandInPersistentDataType<>(type, type, Function.identity(), Function.identity());
    }

    @Override
    public Class<P> getPrimitiveType() {
        return primitiveType;
    }

    @Override
    public Class<C> getComplexType() {
        return complexType;
    }

    @Override
    public P toPrimitive(C complex) {
        return toPrimitive.apply(complex);
    }

    @Override
    public C fromPrimitive(P primitive) {
        return fromPrimitive.apply(primitive);
    }
}
