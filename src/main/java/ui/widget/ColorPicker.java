/*
 * Builds a scrollable colour picker from a transparency checkbox and four gradient sliders that
 * feed each other. Moving a slider or changing its colors reports its interpolated color to its
 * listener, which replaces the next slider's gradient: hue sets the tint gradient toward white,
 * tint sets the shade gradient toward black, and shade fills the last slider with one solid color.
 * Because setColors itself reports, one change at the top cascades down the whole chain. Checking
 * the box hides the sliders and makes reported colors fully transparent.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garbelio.webcam.pro.R;

public final class ColorPicker {
   public ScrollView scrollView;
   public Context context;
   public CheckBox alphaToggle;
   public DisplayMetrics displayMetrics;
   public SliderView hueSlider;
   public SliderView tintSlider;
   public SliderView shadeSlider;
   public SliderView alphaSlider;

   /**
    * Builds the picker in scrollView: a "transparent" box over the hue, tint and shade sliders and a
    * band showing the result. Each slider feeds the gradient of the next, starting from red.
    */
   public ColorPicker(Context context) {
      this.context = context;
      scrollView = new ScrollView(context);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(toPx(8), toPx(8), toPx(8), toPx(8));
      alphaToggle = new CheckBox(context);
      alphaToggle.setText(R.string.transparent);
      layout.addView(alphaToggle);
      hueSlider = new SliderView(context);
      tintSlider = new SliderView(context);
      shadeSlider = new SliderView(context);
      alphaSlider = new SliderView(context);
      // Listeners must be attached before the hue colors are set below; otherwise the cascade
      // would not run and the lower sliders would keep their default red.
      hueSlider.listener = new AlphaGradientListener(this);
      tintSlider.listener = new ShadeGradientListener(this);
      shadeSlider.listener = new TintGradientListener(this);
      for (SliderView slider : new SliderView[]{hueSlider, tintSlider, shadeSlider, alphaSlider}) {
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, toPx(40));
         params.topMargin = toPx(8);
         layout.addView(slider, params);
      }
      // Seven stops run through the hue wheel and back to red, so both ends of the slider give the
      // same color.
      hueSlider.setColors(new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000});
      // The empty array means only the four sliders change visibility with the checkbox.
      alphaToggle.setOnCheckedChangeListener(new VisibilityToggleListener(this, new View[0]));
      scrollView.addView(layout);
   }

   /**
    * Converts density-independent pixels (unit 1 is dip) to whole pixels by truncation; the
    * display metrics are fetched once and cached.
    */
   public final int toPx(float dp) {
      if(this.displayMetrics == null) {
         this.displayMetrics = this.context.getResources().getDisplayMetrics();
      }

      return (int)TypedValue.applyDimension(1, dp, this.displayMetrics);
   }
public final class SliderView extends View {
      public static final int INDEX_NONE = 0;
      /**
       * When false, the handle is not drawn and touches go straight to the default View handling.
       */
      public boolean enabled;
      public ColorPicker.OnColorChangedListener listener;
      public ShapeDrawable drawable;
      public int[] colors;
      public float position;
      public Paint paint;
      public ShapeDrawable.ShaderFactory shaderFactory;

      public final void updateShader() {
         this.drawable.getPaint().setShader(this.shaderFactory.resize(this.getWidth(), this.getHeight()));
         this.postInvalidate();
      }

      public SliderView(Context context) {
         super(context);
         this.enabled = true;
         this.colors = new int[]{-65536, -65536};
         this.position = 0.0F;
         // Builds a horizontal linear gradient across the current colors at the drawable's size.
         // The drawable calls this again whenever its bounds change, so a new colors array appears
         // on the next resize or updateShader call.
         this.shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public final Shader resize(int width, int height) {
               int[] gradientColors =  colors;
               return new LinearGradient(0.0F, 0.0F, (float)width, 0.0F, gradientColors,  null, Shader.TileMode.CLAMP);
            }
         };
         this.paint = new Paint(1);
          paint.setColor(2013265919);
          paint.setStrokeWidth(5.0F);
         this.drawable = new ShapeDrawable();
         RoundRectShape shape =  new RoundRectShape(new float[]{6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F}, (RectF) null, (float[]) null);
          (this.drawable).setShape(shape);
          (this.drawable).setShaderFactory(this.shaderFactory);
      }

      // Interpolates the gradient at the current position; alpha is opaque unless the toggle is checked.
      public final int currentColor() {
         boolean checked = alphaToggle.isChecked();
         int alphaBits = 0;
         // Alpha is opaque (0xFF000000) unless transparency is checked, in which case it is 0; the
         // alpha of the stored colors is always discarded.
         if(!checked) {
            alphaBits = -16777216;
         }

         if(this.position <= 0.0F) {
            return this.colors[0] & 16777215 | alphaBits;
         } else if((double)this.position >= 1.0) {
            return this.colors[this.colors.length - 1] & 16777215 | alphaBits;
         } else if(this.colors.length <= 1) {
            return this.colors[0] & 16777215 | alphaBits;
         } else {
            // Example with the seven hue stops at position 0.25: scaled is 1.5, index is 1 and
            // fraction is 0.5, so blending yellow into green gives red 127, green 255 and blue 0,
            // with each channel truncated.
            float scaled = this.position * (float)(this.colors.length - 1);
            int index = (int)scaled;
            if(index >= this.colors.length - 1) {
               return this.colors[this.colors.length - 1] & 16777215 | alphaBits;
            } else {
               float fraction = scaled % 1.0F;
               int from = this.colors[index];
               int to = this.colors[index + 1];
               int rgb = (int)((float)(to & 255) * fraction + (float)(from & 255) * (1.0F - fraction)) | (int)((float)(to >> 8 & 255) * fraction + (float)(from >> 8 & 255) * (1.0F - fraction)) << 8 | (int)((float)(to >> 16 & 255) * fraction + (float)(from >> 16 & 255) * (1.0F - fraction)) << 16;
               return rgb | alphaBits;
            }
         }
      }

      public final void setColors(int[] colors) {
         // The array is kept as given rather than copied; reporting the new color here is what
         // pushes the change down the slider chain.
         this.colors = colors;
         this.updateShader();
         if(this.listener != null) {
          this.listener.onValueChanged(this.currentColor());
         }

      }

      public final void setPosition(float position) {
         this.position = position;
         if(this.listener != null) {
          this.listener.onValueChanged(this.currentColor());
         }

      }

      @Override
      public final void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         (this.drawable).setBounds(0, 0, this.getWidth(), this.getHeight());
         (this.drawable).draw( canvas);
         if(this.enabled) {
            // The handle is 20 pixels wide, centred on the position, and inset 5 pixels at top and
            // bottom.
            int handleX = (int)(this.position * (float)this.getWidth());
            RectF handle =  new RectF((float)(handleX - 10), 5.0F, (float)(handleX + 10), (float)(this.getHeight() - 5));
            canvas.drawRoundRect(handle, 6.0F, 6.0F, this.paint);
         }

      }

      @Override
      public final boolean onTouchEvent(MotionEvent event) {
         if(this.enabled) {
            int action = event.getAction() & 255;
            if(action == 2) {
               int x = (int)event.getX();
               // For example, x 150 on a 300-pixel slider gives 0.5; drags past either edge clamp
               // to 0 or 1.
               this.position = (float) x / (float) this.getWidth();
               this.position = Math.min(Math.max(0.0F, this.position), 1.0F);
               if(this.listener != null) {
                this.listener.onValueChanged(this.currentColor());
               }

               this.postInvalidate();
               return true;
            }

            if(action == 0) {
               // Stops the scroll view from taking the gesture over as a scroll while the handle
               // is dragged; the flag is released again on ACTION_UP.
               scrollView.requestDisallowInterceptTouchEvent(true);
               return true;
            }

            if(action == 1) {
               scrollView.requestDisallowInterceptTouchEvent(false);
            }
         }

         return super.onTouchEvent(event);
      }
}

   public interface OnColorChangedListener {
      void onValueChanged(int color);
   }

   /**
    * Returns new full-width params whose height is copied from source; no other fields of source
    * are carried over.
    */
   public static RelativeLayout.LayoutParams createFullWidthParams(RelativeLayout.LayoutParams source) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
      params.height = source.height;
      return params;
   }
}
