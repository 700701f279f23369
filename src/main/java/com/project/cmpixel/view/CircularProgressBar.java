package com.project.cmpixel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.project.cmpixel.R;

import lib.display.util.ScreenUtil;

public class CircularProgressBar extends View
{
  /**
   * Called whenever setIndeterminate runs, even if the mode did not change.
   */
  public interface IndeterminateModeListener
  {
    void onIndeterminateModeChanged( boolean isInIndeterminateMode );
  }

  public interface ProgressChangeListener
  {
    /**
     * Receives the requested value before it is limited to progressMax.
     */
    void onProgressChanged( float newProgress );
  }

  /**
   * Current progress, 0 by default
   */
  private int progress = 0;
  /**
   * The upper limit of the progress, 100 is the default
   */
  private int progressMax = 100;
  /**
   * The width of the brush of the progress bar
   */
  private float progressBarWidth = getResources().getDimension( R.dimen.default_stroke_width );
  /**
   * The width of the brush of the background circle
   */
  private float backgroundProgressBarWidth = getResources().getDimension( R.dimen.default_background_stroke_width );
  /**
   * Progress circular color, black by default
   */
  private int color = 0xff000000;
  /**
   * Background color for progress circles, gray by default
   */
  private int backgroundColor = 0xff888888;
  private int fillColor = 0xffffffff;
  /**
   * Determines which angle to start drawing from
   */
  private float startAngle = 270.0f;
  /**
   * If true, the progress bar will draw in a clock-wise direction, the default is clockwise
   */
  private boolean clockwise = true;
  /**
   * If true, the progress bar will start an infinite animation of progress
   */
  private boolean indeterminate = false;

  /**
   * Text color is black by default
   */
  private int textColor = 0xff000000;
  /**
   * Text size, the default is 12px
   */
  private int textSize = 12;

  /**
   * Pixel width of the unit string, measured once in measureUnitWidth and used to centre the text
   * in onDraw.
   */
  private int unitWidth = 0;
  private String unit = "%";
  /**
   * Bounds of the progress circle
   */
  private RectF progressRect;
  private Paint backgroundPaint;
  private Paint progressPaint;
  private Paint fillPaint;
  private TextPaint valuePaint;
  private TextPaint unitPaint;
  /**
   * The animator of the progress bar
   */
  private ValueAnimator progressAnimator;
  private Handler handler;
  private IndeterminateModeListener indeterminateListener;
  private ProgressChangeListener progressListener;

  /**
   * The runnable that will be used to start an infinite animation of progress
   */
  private Runnable indeterminateTask = new Runnable()
  {
    @Override
    public void run()
    {
      // The task reposts itself every 1500 ms, the same length as setProgressWithAnimation, and
      // flips direction each time. Progress therefore swings between 0 and progressMax. The loop
      // ends at the first run after indeterminate turns false.
      if( indeterminate )
      {
        handler.postDelayed( indeterminateTask, 1500 );
        clockwise = !clockwise;
        if( clockwise )
          setProgressWithAnimation( 0 );
        else
          setProgressWithAnimation( progressMax );
      }
    }
  };

  public CircularProgressBar( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    init( context, attrs );
  }

  public int getBackgroundColor()
  {
    return backgroundColor;
  }

  public float getBackgroundProgressBarWidth()
  {
    return backgroundProgressBarWidth;
  }

  public int getColor()
  {
    return color;
  }

  public float getProgress()
  {
    return progress;
  }

  public float getProgressBarWidth()
  {
    return progressBarWidth;
  }

  public float getProgressMax()
  {
    return progressMax;
  }

  /**
   * Sets the progress without animation. A running animation is stopped, which also turns indeterminate mode off.
   */
  public void setProgress( int i )
  {
    setProgressInternal( i, false );
  }

  /**
   * Turn indeterminate mode on or off. In indeterminate mode the animation goes continuously clock-wise and counter-clock-wise.
   *
   * @param indeterminate if true the progress bar will continuously rotate, if false the progress is reset to 0
   */
  public void setIndeterminate( boolean indeterminate )
  {
    // The field is set before the listener is notified, so the listener sees the new mode.
    this.indeterminate = indeterminate;
    if( indeterminateListener != null )
      indeterminateListener.onIndeterminateModeChanged( indeterminate );
    //Always start with clockwise animation
    clockwise = true;
    //Reset the default start angle
    startAngle = 270.0f;
    //Remove previous callback
    if( handler != null )
      handler.removeCallbacks( indeterminateTask );
    // Stop previous animation
    if( progressAnimator != null )
      progressAnimator.cancel();
    // Earlier callbacks were removed above, so only one indeterminate loop runs at a time. The
    // Handler is tied to the thread that calls this method.
    handler = new Handler();
    if( indeterminate )
      handler.post( indeterminateTask );
    else
      //Make sure to go back to a normal mode
      setProgressInternal( 0, true );
  }

  public void setOnIndeterminateModeChangeListener( IndeterminateModeListener listener )
  {
    this.indeterminateListener = listener;
  }

  public void setOnProgressChangedListener( ProgressChangeListener listener )
  {
    this.progressListener = listener;
  }

  /**
   * 初始化
   */
  private void init( Context context, AttributeSet attrs )
  {
    progressRect = new RectF();
    // Values missing from XML keep the field defaults. The TypedArray is recycled even if reading
    // fails.
    TypedArray array = context.getTheme().obtainStyledAttributes( attrs, R.styleable.CircularProgressBar, 0, 0 );
    try
    {
      progress = array.getInt( R.styleable.CircularProgressBar_cpb_progress, progress );
      progressMax = array.getInt( R.styleable.CircularProgressBar_cpb_progress_max, progressMax );
      indeterminate = array.getBoolean( R.styleable.CircularProgressBar_cpb_indeterminate_mode, indeterminate );

      progressBarWidth = array.getDimension( R.styleable.CircularProgressBar_cpb_progressbar_width, progressBarWidth );
      backgroundProgressBarWidth = array.getDimension( R.styleable.CircularProgressBar_cpb_background_progressbar_width, backgroundProgressBarWidth );

      color = array.getInt( R.styleable.CircularProgressBar_cpb_progressbar_color, color );
      backgroundColor = array.getInt( R.styleable.CircularProgressBar_cpb_background_progressbar_color, backgroundColor );
      fillColor = array.getColor( R.styleable.CircularProgressBar_cpb_fill_color, fillColor );
      textColor = array.getColor( R.styleable.CircularProgressBar_cpb_text_color, textColor );
      textSize = array.getDimensionPixelSize( R.styleable.CircularProgressBar_cpb_text_size, textSize );
    } finally
    {
      array.recycle();
    }

    backgroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    backgroundPaint.setColor( backgroundColor );
    backgroundPaint.setStyle( Paint.Style.STROKE );
    backgroundPaint.setStrokeWidth( backgroundProgressBarWidth );

    progressPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    progressPaint.setColor( color );
    progressPaint.setStyle( Paint.Style.STROKE );
    progressPaint.setStrokeWidth( progressBarWidth );

    fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    fillPaint.setColor( fillColor );

    valuePaint = new TextPaint( TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG );
    valuePaint.setColor( textColor );
    valuePaint.setTextSize( textSize );

    unitPaint = new TextPaint( TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG );
    unitPaint.setColor( textColor );
    // The unit is drawn at two-thirds of the value size, for example 36 px gives 24 px.
    unitPaint.setTextSize( textSize * 2 / 3 );

    measureUnitWidth();
  }

  /**
   * Reused on every draw instead of allocating a new Rect.
   */
  private Rect textBounds = new Rect();

  private void measureUnitWidth()
  {
    Rect rect = new Rect();
    unitPaint.getTextBounds( unit, 0, unit.length(), rect );
    unitWidth = rect.right - rect.left;
  }

  @Override
  public void setBackgroundColor( int backgroundColor )
  {
    this.backgroundColor = backgroundColor;
    backgroundPaint.setColor( backgroundColor );
    refresh();
  }

  public void setBackgroundProgressBarWidth( float backgroundProgressBarWidth )
  {
    this.backgroundProgressBarWidth = backgroundProgressBarWidth;
    backgroundPaint.setStrokeWidth( backgroundProgressBarWidth );
    refresh();
  }

  public void setColor( int color )
  {
    this.color = color;
    progressPaint.setColor( color );
    refresh();
  }

  /**
   * refresh
   */
  private void refresh()
  {
    // Layout is requested because the stroke widths change the progress bounds computed in
    // onMeasure.
    requestLayout();
    invalidate();
  }

  /**
   * Sets the progress, limited to the maximum, and notifies the progress listener.
   *
   * @param newProgress    The progress of the new animation
   * @param callFromAnimator If false and the animation is running, stop it.
   */
  private void setProgressInternal( int newProgress, boolean callFromAnimator )
  {
    // Calls from the animator pass true so an update never cancels its own animation. An external
    // call stops the animation and leaves indeterminate mode. That reset sets progress to 0 before
    // the line below stores newProgress.
    if( !callFromAnimator && progressAnimator != null )
    {
      progressAnimator.cancel();
      if( indeterminate )
        setIndeterminate( false );
    }
    // Only the upper bound is enforced. Negative values are kept.
    progress = ( newProgress <= progressMax ) ? newProgress : progressMax;

    if( this.progressListener != null )
      this.progressListener.onProgressChanged( newProgress );
    //Invalidate to call onDraw
    invalidate();
  }

  /**
   * Create an animation of the given duration
   *
   * @param newProgress New progress
   * @param duration    Animation duration
   */
  public void animateProgress( float newProgress, int duration )
  {
    if( progressAnimator != null )
      progressAnimator.cancel();
    // Starts from the current stored progress, which is already limited to progressMax.
    progressAnimator = ValueAnimator.ofFloat( progress, newProgress );
    progressAnimator.setDuration( duration );
    progressAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate( ValueAnimator animation )
      {
        // The animated float is truncated, so progress moves in whole units.
        int value = ( ( Number ) animation.getAnimatedValue() ).intValue();
        setProgressInternal( value, true );
        // Convert unit to angle
        if( indeterminate )
        {
          // Progress is treated as a 0 to 100 scale here. For example, 25 gives 90 degrees, so the
          // start angle becomes 360 clockwise or 180 counter-clockwise, and the arc appears to
          // rotate.
          float angle = ( float ) ( value * 360.0 / 100.0 );
          startAngle = ( clockwise ) ?
              270 + angle : 270 - angle;
        }
      }
    } );
    progressAnimator.start();
  }

  public void setProgressWithAnimation( float newProgress )
  {
    animateProgress( newProgress, 1500 );
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Stop the animation and pending callbacks when detached
    if( progressAnimator != null )
      progressAnimator.cancel();
    if( handler != null )
      handler.removeCallbacks( indeterminateTask );
  }

  @Override
  protected void onDraw( Canvas canvas )
  {
    super.onDraw( canvas );
    // progressRect is set in onMeasure, so drawing depends on a prior measure pass.
    float centerX = progressRect.centerX();
    float centerY = progressRect.centerY();
    float w = progressRect.width();
    float h = progressRect.height();
    // The fill circle is inscribed in the same bounds as the stroke.
    float radius = Math.min( w / 2f, h / 2f );
    // Draw circle
    canvas.drawCircle( centerX, centerY, radius, fillPaint );
    // Draw the background stroke of the progress bar
    canvas.drawOval( progressRect, backgroundPaint );
    // Integer percentage. For example, progress 37 with max 200 gives 18, which is a sweep of 64.8
    // degrees. A negative sweep draws counter-clockwise.
    int val = ( progress * 100 ) / progressMax;
    float sweepAngle = ( clockwise ? 360 : -360.0f )
        * ( val / 100f );
    // start at startAngle, sweep to
    // sweepAngle
    canvas.drawArc( progressRect, startAngle, sweepAngle, false, progressPaint );
    //draw text
    Paint.FontMetricsInt fontMetrics = valuePaint.getFontMetricsInt();
    int lineHeight = fontMetrics.bottom - fontMetrics.top;
    String text = String.valueOf( progress );
    valuePaint.getTextBounds( text, 0, text.length(), textBounds );
    int valueWidth = textBounds.right - textBounds.left;
    int interval = ScreenUtil.dp2px( getContext(), 1f );
    // Centres the value and unit together horizontally, with a 1 dp gap.
    int startX = ( getWidth() - valueWidth - this.unitWidth ) / 2 + interval;
    // Centres the line box vertically. fontMetrics.top is negative. For example, height 100, top
    // -30 and bottom 8 give a line height of 38 and a baseline of 31 + 30 = 61.
    int baseline = ( getHeight() - lineHeight ) / 2 - fontMetrics.top;
    Paint.FontMetricsInt unitMetrics = unitPaint.getFontMetricsInt();
    canvas.drawText( text, startX, baseline, valuePaint );
    // The unit's baseline is shifted by the difference in ascents so that the tops of the smaller
    // unit text and the value line up.
    canvas.drawText( this.unit, startX + valueWidth + interval
        , baseline + fontMetrics.ascent - unitMetrics.ascent + interval, this.unitPaint );
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // The XML attribute only set the field in init. This call starts the animation loop.
    if( indeterminate )
      setIndeterminate( true );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    int minHeight = getSuggestedMinimumHeight();
    int minWidth = getSuggestedMinimumWidth();

    minWidth = getDefaultSize( minWidth, widthMeasureSpec );
    minHeight = getDefaultSize( minHeight, heightMeasureSpec );

    int myWidth, myHeight;
    // The view is always a square whose side is the smaller of the two resolved sizes.
    myWidth = myHeight = Math.min( minWidth, minHeight );

    float maxStrokeWidth;

    if( progressBarWidth > backgroundProgressBarWidth )
      maxStrokeWidth = progressBarWidth;
    else
      maxStrokeWidth = backgroundProgressBarWidth;

    // Inset by half the wider stroke so the stroke is not clipped at the view edges.
    progressRect.set( 0 + maxStrokeWidth / 2f, 0 + maxStrokeWidth / 2f
        , myWidth - maxStrokeWidth / 2f, myHeight - maxStrokeWidth / 2f );

    setMeasuredDimension( myWidth, myHeight );
  }

  public void setProgressBarWidth( float progressBarWidth )
  {
    this.progressBarWidth = progressBarWidth;
    progressPaint.setStrokeWidth( progressBarWidth );
    refresh();
  }

  /**
   * Specify the upper limit of the progress bar
   */
  public void setProgressMax( int max )
  {
    // A max of zero or below falls back to 100, since onDraw divides by it.
    this.progressMax = ( max > 0 ) ? max : 100;
    refresh();
  }
}
