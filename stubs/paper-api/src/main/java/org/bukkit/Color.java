// Stand-in for Paper's API (plain in-memory host): an RGB colour.
package org.bukkit;

public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** Each component must lie in 0..255, else IllegalArgumentException. */
    public static Color fromRGB(int red, int green, int blue) {
        checkComponent("red", red);
        checkComponent("green", green);
        checkComponent("blue", blue);
        return new Color(red, green, blue);
    }

    /** The colour packed as 0xRRGGBB; higher bits must be zero. */
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    private static void checkComponent(String name, int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(name + " is not between 0-255: " + value);
        }
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && other.asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        // Here the hash is the packed 0xRRGGBB value itself, while Bukkit's Color XORs its packed
        // value with Color.class.hashCode().
        return asRGB();
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
