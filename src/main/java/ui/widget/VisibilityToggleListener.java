/*
 * Shows or hides all four sliders of its picker, plus any extra views it was given, according to
 * the checkbox state.
 */
package ui.widget;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final ColorPicker owner;
   public final View[] views;

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      int visibility;
      if(checked) {
         // Checked means GONE (8), so hidden sliders take no layout space; unchecked restores
         // VISIBLE (0).
         visibility = 8;
      } else {
         visibility = 0;
      }

      owner.hueSlider.setVisibility(visibility);
      owner.tintSlider.setVisibility(visibility);
      owner.shadeSlider.setVisibility(visibility);
      owner.alphaSlider.setVisibility(visibility);
      int index = 0;

      while(true) {
         // Extra views get the same visibility; with an empty array the loop ends at once.
         View[] targets = views;
         int count = targets.length;
         if(index >= count) {
            return;
         }

         targets[index].setVisibility(visibility);
         ++index;
      }
   }

   public VisibilityToggleListener(ColorPicker owner, View[] views) {
      this.owner = owner;
      this.views = views;
   }
}
