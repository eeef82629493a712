/*
 * Set as the hue slider's listener; each hue color becomes the tint slider's gradient, running
 * from that color to white (-1).
 */
package ui.widget;

public final class AlphaGradientListener implements ColorPicker.OnColorChangedListener {
   public final ColorPicker owner;

   @Override
   public final void onValueChanged(int color) {
      owner.tintSlider.setColors(new int[]{color, -1});
   }

   public AlphaGradientListener(ColorPicker owner) {
      this.owner = owner;
   }
}
