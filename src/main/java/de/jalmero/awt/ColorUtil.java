package de.jalmero.awt;

import de.jalmero.util.logging.Logger;

import java.awt.Color;
import java.awt.color.ColorSpace;

public class ColorUtil {


    /**
     * Mixes two colors using the HSB method
     * 
     * @param color1
     * @param color2
     * @param factor The factor to be used for mixing the colors with each other,
     * which MUST be between 0 and 1
     * @return
     */
    public static Color mixColorsHSB(Color color1, Color color2, float factor){

        // Hue, saturation and brightness are interpolated separately, so factor 0 yields color1
        // and factor 1 yields color2. Hue is not wrapped: hues 0.9 and 0.1 at factor 0.5 give 0.5,
        // not 0.0. Alpha is dropped, so the result is opaque.
        float[] hsbValues1 = Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), null);
        float[] hsbValues2 = Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), null);

        
        return Color.getHSBColor(
                getWeightedAverage(hsbValues1[0],hsbValues2[0],factor),
                getWeightedAverage(hsbValues1[1],hsbValues2[1],factor),
                getWeightedAverage(hsbValues1[2],hsbValues2[2],factor));

    }


    /**
     * Mixes two colors using the RGB method
     * 
     * @param color1
     * @param color2
     * @param factor The factor to be used for mixing the colors with each other,
     * which MUST be between 0 and 1
     * @return
     */
    public static Color mixColorsRGB(Color color1, Color color2, float factor){

        // Components come in each color's own color space without alpha, but are read as sRGB.
        // Both colors need at least three components, so a one-component color from
        // convertToGrayscale cannot be passed here. A factor outside 0..1 can push a component out
        // of range, and the float constructor then throws IllegalArgumentException.
        float[] rgbValues1 = color1.getColorComponents(null);
        float[] rgbValues2 = color2.getColorComponents(null);

        
        return new Color(
                getWeightedAverage(rgbValues1[0],rgbValues2[0],factor),
                getWeightedAverage(rgbValues1[1],rgbValues2[1],factor),
                getWeightedAverage(rgbValues1[2],rgbValues2[2],factor));

    }

    /**
     * Compares the given one-dimensional float values and returns a float values that is between them, 
     * based on a given factor
     * 
     * @param value1
     * @param value2
     * @param factor Must be between 0 and 1
     * @return
     */
    private static float getWeightedAverage(float value1, float value2, float factor){
        
        // Linear interpolation, e.g. 0.2 to 0.6 at factor 0.25 gives 0.2 + 0.4 * 0.25 = 0.3.
        return value1 + (value2 - value1) * factor;
        
    }


    /**
     * Returns a new {@link Color} object that is a grayscale version of the given color
     * @param color
     * @return
     */
    public static Color convertToGrayscale(Color color) {
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        // The result has a single gray component and alpha 1, so any transparency of the input is
        // lost.
        return new Color(cs,cs.fromRGB(color.getRGBColorComponents(null)),1f);
    }


    /**
     * Returns a new {@link Color} object that is the RGB version of the given color
     * @param color
     * @return
     */
    public static Color convertToRGB(Color color) {
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        return new Color(cs,cs.fromRGB(color.getRGBColorComponents(null)),1f);
    }


    public static boolean isDarkColor(Color color){

        // This is true only when the color is strictly darker than the fixed reference gray. An
        // equal gray level counts as not dark.
        if(compareColors(color, new Color(160, 161, 162)) > 0){
            return true;
        }else{
            return false;
        }

    }


    /**
     * Checks the grayscale gradation of two {@link Color} values and returns a positive float
     * if the first one is darker than the second one, negative float if the first is brighter,
     * or 0 if they are equal
     * 
     * @param color1
     * @param color2
     * @return
     */
    public static float compareColors(Color color1, Color color2){

        Color color1Gray = convertToGrayscale(color1);
        Color color2Gray = convertToGrayscale(color2);

        float[] rgbValues1 = color1Gray.getColorComponents(null);
        float[] rgbValues2 = color2Gray.getColorComponents(null);

        // Each gray color has one component, its gray level. For gray levels 0.2 and 0.6 this
        // gives 0.6 - 0.2 = 0.4, which is positive, so color1 is the darker one.
        return rgbValues2[0] - rgbValues1[0];

    }


    private static void log(Object toLog){
        Logger.getInstance().log(ColorUtil.class, toLog);
    }
    private static void log(Object toLog, Throwable t){
        Logger.getInstance().log(ColorUtil.class, toLog, t);
    }

}
