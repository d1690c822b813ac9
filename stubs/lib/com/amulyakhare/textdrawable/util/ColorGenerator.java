// Stand-in for TextDrawable's ColorGenerator in this project: picks a random colour from a
// small fixed palette.
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator(new int[]{
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D,
            0xFFBA68C8, 0xFF4DB6AC, 0xFFA1887F, 0xFF90A4AE
    });

    private final int[] palette;
    private final Random random = new Random();

    private ColorGenerator(int[] palette) {
        this.palette = palette;
    }

    public int getRandomColor() {
        return palette[random.nextInt(palette.length)];
    }
}
