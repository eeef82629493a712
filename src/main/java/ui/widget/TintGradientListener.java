/*
 * Set as the shade slider's listener; it fills the last slider with the shade color alone, so that
 * slider shows the result.
 */
package ui.widget;

public final class TintGradientListener implements ColorPicker.OnColorChangedListener {
   public final ColorPicker owner;

   public TintGradientListener(ColorPicker owner) {
      this.owner = owner;
   }

   @Override
   public final void onValueChanged(int color) {
      owner.alphaSlider.setColors(new int[]{color, color});
   }
}
