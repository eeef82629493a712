/*
 * Set as the tint slider's listener; each tint color becomes the shade slider's gradient, running
 * from that color to opaque black, which continues the cascade.
 */
package ui.widget;

public final class ShadeGradientListener implements ColorPicker.OnColorChangedListener {
   public final ColorPicker owner;

   @Override
   public final void onValueChanged(int color) {
      ColorPicker.SliderView slider = owner.shadeSlider;
      int[] gradient = new int[]{color, -16777216};
      slider.setColors(gradient);
   }

   public ShadeGradientListener(ColorPicker owner) {
      this.owner = owner;
   }
}
