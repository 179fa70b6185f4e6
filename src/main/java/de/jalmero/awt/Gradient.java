package de.jalmero.awt;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * GradientPaint is always built cyclic, so the colors repeat past the end point. Without a cyclic
 * value the end point sits on the far edge and only one pass shows. The rectangle is filled from
 * the current origin of g2, and the caller's paint is restored afterwards.
 */
public class Gradient {

	public static enum Direction{
		HORIZONTAL,
		VERTICAL,
		DIAGONAL
	}

	/**
	 * Paints a rectangle gradient on the given {@link Graphics2D} object and rectangle coordinates
	 * 
	 * @param g2 The {@link Graphics2D} object to be used for painting
	 * @param color1 The first color to be used for the gradient transition
	 * @param color2 The second color to be used for the gradient transition
	 * @param width The width of the gradient rectangle to be painted
	 * @param height The height of the gradient rectangle to be painted
	 * @param direction The {@link Direction} for this gradient
	 */
	public static void paintGradient(Graphics2D g2, Color color1, Color color2, int width, int height, Direction direction){
		// Any value not above 0 keeps the gradient spanning the whole rectangle once.
		paintGradient(g2, color1, color2, width, height, direction, -1.0f);
	}

	/**
	 * Paints a rectangle gradient on the given {@link Graphics2D} object and rectangle coordinates
	 * 
	 * @param g2 The {@link Graphics2D} object to be used for painting
	 * @param color1 The first color to be used for the gradient transition
	 * @param color2 The second color to be used for the gradient transition
	 * @param width The width of the gradient rectangle to be painted
	 * @param height The height of the gradient rectangle to be painted
	 * @param direction The {@link Direction} for this gradient
	 * @param cyclicValue The distance from the point with calor1 to the point where
	 * color2 should be reached and then restart with color1
	 */
	public static void paintGradient(Graphics2D g2, Color color1, Color color2, int width, int height, 
			Direction direction, float cyclicValue){

		// These values are overwritten in every case. A null direction throws NullPointerException
		// at the switch.
		float x1 = 0, y1 = 0, x2 = width, y2 = height;

		//Gradient direction
		switch(direction){
		case HORIZONTAL:
			x1 = 0;
			y1 = 0;
			x2 = width;
			y2 = 0;
			//Cyclic... meaning endless gradient
			if(cyclicValue > 0)
				x2 = cyclicValue;
			break;

		case VERTICAL:
			x1 = 0;
			y1 = 0;
			x2 = 0;
			y2 = height;
			//Cyclic... meaning endless gradient
			if(cyclicValue > 0)
				y2 = cyclicValue;
			break;

		case DIAGONAL:
			x1 = 0;
			y1 = 0;
			x2 = width;
			y2 = height;
			//Cyclic... meaning endless gradient
			if(cyclicValue > 0){
				// Stretches the cyclic step along the longer side so the repeat follows the
				// rectangle's shape: width 200, height 100 and cyclicValue 20 give the end point
				// (40, 20).
				x2 = cyclicValue;
				y2 = cyclicValue;
				if(width >= height){
					x2 = (x2 * width) / height;
				}else{
					y2 = (y2 * height) / width;
				}
			}
			break;

		default:
			break;

		}

		//Save existing paint
		Paint storedPaint = g2.getPaint();

		//Set new gradient paint
		g2.setPaint(new GradientPaint(x1, y1, color1, 
				x2, y2, color2, true));

		//Paint gradient rectangle
		g2.fillRect(0, 0, width, height);

		//Restore paint
		g2.setPaint(storedPaint);

	}

}
