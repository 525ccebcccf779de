// Stand-in for Minecraft's Mth: a plain working version for running the mod without the game.
package net.minecraft.util;

public class Mth {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }


    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static double atan2(double y, double x) {
        // Exact here, where Minecraft's atan2 is its own approximation.
        return Math.atan2(y, x);
    }

    // Into [-180, 180).
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) wrapped -= 360.0f;
        if (wrapped < -180.0f) wrapped += 360.0f;
        return wrapped;
    }

    // Turns current toward target the shortest way round, by at most maxStep.
    public static float approachDegrees(float current, float target, float maxStep) {
        return current + clamp(wrapDegrees(target - current), -maxStep, maxStep);
    }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float sin(float radians) {
        // Exact here, while Minecraft reads sine and cosine from a lookup table, so its results
        // differ slightly.
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }
}
