/*
 * Implements a two-state slide switch drawn entirely on a Canvas: a rounded track, a rounded
 * cursor the user drags sideways, and a centred label and icon for each state. The hidden state's
 * label and icon are kept at alpha 0 rather than removed. onSizeChanged derives the cursor's
 * travel range, onTouchEvent moves cursorX within it and starts short colour and alpha animations
 * toward whichever side the cursor has passed, and on release an AnimatorSet slides the cursor to
 * one end. After that slide, setLocked commits the state, the listener is told and the device
 * vibrates. locked, cursorX, alphaLevel and the alphas of the paints and drawables are shared by
 * every path, and init must fill trackRect and cursorRect before the first draw or touch.
 */
package jp.selrovik.modelc2.home

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import jp.selrovik.modelc2.R

/**
 * スライドロック用View。
 */
class SlideLockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.slideLockViewStyle
) : View(context, attrs, defStyleAttr) {

    /**
     * ANIMATE_DURATION is the length in milliseconds of every animator set here, VIBRATE_DURATION
     * is the vibration length in milliseconds, and RATIO is the fraction of the travel range the
     * cursor must pass for a release to lock.
     */
    companion object {
        private const val ANIMATE_DURATION = 200L
        private const val VIBRATE_DURATION = 500L
        private const val RATIO = 0.6
    }

    // インターフェース定義
    interface OnSlideLockListener {
        /**
         * Called only after a slide animation has actually flipped the state, with the new value;
         * setLocked called directly never triggers it.
         */
        fun onLockChanged(view: View, locked: Boolean)
    }

    // スライドが完了した時に呼ばれるリスナ
    var listener: OnSlideLockListener? = null

    /**
     * カーソルの背後に周辺の色を指定する
     */
    var backSideColor = 0
        set(value) {
            field = value
            // Paint.setColor also replaces the paint's alpha with the colour's own alpha, so code
            // that needs the disabled alpha assigns backPaint.alpha after setting this property,
            // as setEnabled, setLocked and init do.
            backPaint.color = value
            invalidate()
        }

    /**
     * カーソルの色。
     */
    var cursorColor = 0
        set(value) {
            field = value
            // Setting the colour resets cursorPaint's alpha as well, so init and setEnabled
            // reapply alphaLevel to cursorPaint afterwards.
            cursorPaint.color = value
            invalidate()
        }

    /**
     * アンロック時の背景色。
     */
    var unlockColor = 0

    /**
     * ロック時の背景色。
     */
    var lockColor = 0

    /**
     * テキストの色。
     */
    var textColor = 0
        set(value) {
            field = value
            // Both text paints share one colour; which label shows is decided only by their
            // separate alphas. Because setColor resets those alphas, init reapplies them after
            // this assignment.
            unlockTextPaint.color = value
            lockTextPaint.color = value
            invalidate()
        }

    /**
     * テキストのサイズ。
     */
    var textSize = 24f
        set(value) {
            field = value
            // Both labels use the same size, so their baselines in onDraw are computed with
            // identical metrics.
            unlockTextPaint.textSize = value
            lockTextPaint.textSize = value
            invalidate()
        }

    /**
     * アイコンの色。
     */
    var iconColor = 0
        set(value) {
            field = value
            // Only icons already loaded are tinted here; icons loaded later by the resource
            // setters pick up the current iconColor themselves.
            unlockIcon?.let { DrawableCompat.setTint(it, value) }
            lockIcon?.let { DrawableCompat.setTint(it, value) }
            invalidate()
        }

    /**
     * ロック時のアイコン。
     */
    var lockIconRes = R.drawable.ic_home_slide_lock
        set(value) {
            field = value
            // Resources.ID_NULL skips loading and keeps the previous icon; a null result from
            // getDrawable also leaves lockIcon unchanged.
            if (value != Resources.ID_NULL) {
                ResourcesCompat.getDrawable(context.resources, value, context.theme)
                    ?.also {
                        lockIcon = it
                        DrawableCompat.setTint(it, iconColor)
                    }
                invalidate()
            }
        }

    /**
     * アンロック時のアイコン。
     */
    var unlockIconRes = R.drawable.ic_home_slide_unlock
        set(value) {
            // Same rules as lockIconRes: ID_NULL or a failed load leaves the current unlockIcon in
            // place.
            field = value
            if (value != Resources.ID_NULL) {
                ResourcesCompat.getDrawable(context.resources, value, context.theme)
                    ?.also {
                        unlockIcon = it
                        DrawableCompat.setTint(it, iconColor)
                    }
                invalidate()
            }
        }

    /**
     * ロック時のテキスト。
     */
    var lockText = ""
        set(value) {
            field = value
            invalidate()
        }

    /**
     * アンロック時のテキスト。
     */
    var unlockText = ""
        set(value) {
            field = value
            invalidate()
        }

    /**
     * ロック中かどうか。
     */
    private var locked = false

    /**
     * 有効/無効に応じたアルファ値。
     */
    private var alphaLevel = 0xFF

    /**
     * カーソルの横座標
     */
    private var cursorX = 0f

    /**
     * カーソルを操作中。
     */
    private var pressedOnCursor = false

    /**
     * 直前のタッチイベントのX座標。
     */
    private var lastTouchX = 0f

    /**
     * カーソルの最小X座標。
     */
    private var minCursorX = 0f

    /**
     * カーソルの最大X座標。
     */
    private var maxCursorX = 0f

    /* View要素関係 */
    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The cursor's alpha follows alphaLevel only, never the lock state, so the cursor stays
     * visible in both states.
     */
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unlockTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val lockTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Both rectangles are lateinit and are only reassigned in onDraw, but init creates them so
     * that a touch before the first draw does not throw.
     */
    private lateinit var trackRect: RectF
    private lateinit var cursorRect: RectF
    /**
     * Replaced by the icon resource setters and by init; its alpha, set by setLocked, setEnabled
     * and the animators, decides whether it is visible.
     */
    private var unlockIcon: Drawable? = null
    private var lockIcon: Drawable? = null

    /**
     * 描画を鏡像にする場合、true。
     */
    private var mirrored = false

    /**
     * ロックされている状態かどうか。
     * @return ロックされている場合はtrue、そうでなければfalse。
     */
    fun isLocked() = locked

    /*
     * View
     */

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Recomputed on every draw from the current size and padding, so a padding change takes
        // effect without extra bookkeeping.
        val contentWidth = width - paddingStart - paddingEnd
        // Text baselines below centre the glyph box vertically. For example, contentHeight 100
        // with ascent -20 and descent 5 gives a baseline at (100 - 5 + 20) / 2 = 57.5 below
        // paddingTop.
        val contentHeight = height - paddingTop - paddingBottom
        // A radius of half the full height makes both ends of the track and the cursor fully
        // round.
        val radius = height / 2f

        // 最背面
        trackRect.set(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            (width - paddingEnd).toFloat(),
            (height - paddingBottom).toFloat()
        )
        // The track is drawn first, so the cursor, labels and icons all appear on top of it.
        canvas.drawRoundRect(trackRect, radius, radius, backPaint)

        //カーソルスライダ
        cursorRect.set(
            paddingStart + 16 + cursorX,
            (paddingTop + 16).toFloat(),
            (paddingStart + height - 16 - paddingEnd + cursorX),
            (height - 16 - paddingBottom).toFloat()
        )
        //鏡像の場合は描画位置をずらす
        if (mirrored) {
            // In mirrored mode cursorX runs from minCursorX (negative) to 0, so shifting by
            // -minCursorX maps it back onto the same screen span. For example, with minCursorX
            // -300 an unlocked cursorX of -300 draws with left edge 16, and a locked 0 draws at
            // 316.
            cursorRect.offset(-minCursorX, 0f)
        }
        // This rectangle is also what onTouchEvent tests on ACTION_DOWN, so hit-testing uses the
        // position from the last draw. With height 100, zero padding and cursorX 0 it is (16, 16,
        // 84, 84).
        canvas.drawRoundRect(cursorRect, radius, radius, cursorPaint)

        //Textは実際の画像幅と実際の座標基準で
        val centerX = paddingStart + contentWidth / 2f
        //unlock
        canvas.drawText(
            unlockText,
            centerX,
            paddingTop + (contentHeight - unlockTextPaint.descent() - unlockTextPaint.ascent()) / 2f,
            unlockTextPaint
        )
        //lock
        canvas.drawText(
            lockText,
            centerX,
            paddingTop + (contentHeight - lockTextPaint.descent() - lockTextPaint.ascent()) / 2f,
            lockTextPaint
        )
        //アイコンは上下に24pxの余白を取る
        val iconSize = height - paddingBottom - 24 - (paddingTop + 24)
        //unlock
        unlockIcon?.apply {
            // The unlock icon sits at the right end, inset 24 + 16 px. For example, width 400 and
            // height 100 with zero padding give iconSize 52 and bounds (308, 24, 360, 76).
            setBounds(
                width - paddingEnd - iconSize - 24 - 16,
                paddingTop + 24,
                width - paddingEnd - 24 - 16,
                height - paddingBottom - 24
            )
        }
        // Both icons are drawn every frame; the hidden one has alpha 0, which is how the state
        // switch becomes a cross-fade.
        unlockIcon?.draw(canvas)
        //lock
        lockIcon?.apply {
            setBounds(
                paddingStart + 24 + 16,
                paddingTop + 24,
                paddingStart + 24 + 16 + iconSize,
                height - paddingBottom - 24
            )
        }
        // The lock icon mirrors the unlock icon at the left end; with height 100 and zero padding
        // its bounds are (40, 24, 92, 76).
        lockIcon?.draw(canvas)
    }

    /**
     * Travel range is derived here, so minCursorX and maxCursorX stay 0 until the first layout and
     * every earlier setCursorPositionX call pins the cursor at 0.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val contentWidth = width - paddingStart - paddingEnd
        // For example, height 100 and zero padding give a cursorWidth of 68, and width 400 then
        // gives a span of 400 - 32 - 68 = 300.
        val cursorWidth = height - 16 - (paddingTop + 16)
        if (mirrored) {
            // Mirrored mode uses the range [-span, 0], so the locked end is 0; non-mirrored mode
            // uses [0, span], so the locked end is span. onTouchEvent and onDraw convert both to
            // the same screen positions.
            minCursorX = -(contentWidth - 16 * 2 - cursorWidth).toFloat()
            maxCursorX = 0f
        } else {
            minCursorX = 0f
            maxCursorX = (contentWidth - 16 * 2 - cursorWidth).toFloat()
        }
        // The cursor moves to the current state's end of the new span.
        setCursorPositionX(if (locked) maxCursorX else minCursorX)
    }

    /**
     * The view handles raw touches and always returns true, so it consumes every gesture it
     * receives, even when disabled.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) {
            // タップに反応しない
            return true
        }
        // タッチイベント
        val travelOffsetX = if (mirrored) -minCursorX else minCursorX
        // travelOffsetX shifts cursorX into the range 0 to span in both modes. For example, it is
        // 300 when mirrored with minCursorX -300, and 0 otherwise.
        event?.apply {
            when (actionMasked) {
                // A secondary pointer lifting re-runs the hit test and resets lastTouchX, so the
                // drag continues from the remaining pointer's position without a jump; x and y are
                // those of pointer index 0.
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_POINTER_UP -> {
                    // 座標が画像上にあるかどうか（カーソル上でなければ移動させない）判定
                    pressedOnCursor = cursorRect.contains(x, y)
                    lastTouchX = x
                }
                MotionEvent.ACTION_MOVE -> {
                    // A drag that began off the cursor never moves it, however far it travels.
                    if (!pressedOnCursor) {
                        // 押下開始がカーソル上で無い場合、なにもしない
                        return true
                    }
                    // カーソルの座標を移動
                    val distanceX = x - lastTouchX
                    // Movement is relative to the previous event and is clamped by
                    // setCursorPositionX. For example, cursorX 290 dragged by +30 ends at 300 when
                    // maxCursorX is 300.
                    setCursorPositionX(cursorX + distanceX)
                    invalidate()
                    lastTouchX = x

                    // 移動中のアルファ制御
                    if (cursorX + travelOffsetX > 0 || cursorX + travelOffsetX < maxCursorX + travelOffsetX) {
                        // 移動中は一瞬ラベルを消す
                        fadeOutText()
                    }
                    // With a span of 300 the threshold is 300 × 0.6 = 180. A shifted position of
                    // 200 blends toward the locked look, and 150 blends toward the unlocked look.
                    // Each MOVE starts new animators, which overlap with those still running.
                    if (cursorX + travelOffsetX > (maxCursorX + travelOffsetX) * RATIO) {
                        fadeTowardLock()
                    } else {
                        fadeTowardUnlock()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    pressedOnCursor = false
                    // The same threshold as during the drag decides which end the cursor slides to
                    // on release, so the final state matches the colour shown while dragging.
                    if (cursorX + travelOffsetX > (maxCursorX + travelOffsetX) * RATIO) {
                        animateToLocked()
                    } else {
                        animateToUnlocked()
                    }
                }
            }
        }
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        // The cursor is snapped back to the rest end for the current state, which also discards
        // any half-finished drag position.
        setCursorPositionX(if (locked) maxCursorX else minCursorX)
        // 0x7F is roughly half opacity, used for every visible element while disabled.
        alphaLevel = if (enabled) 0xFF else 0x7F
        if (locked) {
            // Assigning backSideColor resets backPaint's alpha through setColor, which is why
            // backPaint.alpha is applied only after this branch.
            backSideColor = lockColor
            lockTextPaint.alpha = alphaLevel
            lockIcon?.alpha = alphaLevel
            unlockTextPaint.alpha = 0x00
            unlockIcon?.alpha = 0x00
            cursorPaint.alpha = alphaLevel
        } else {
            backSideColor = unlockColor
            lockTextPaint.alpha = 0x00
            lockIcon?.alpha = 0x00
            unlockTextPaint.alpha = alphaLevel
            unlockIcon?.alpha = alphaLevel
            cursorPaint.alpha = alphaLevel
        }
        backPaint.alpha = alphaLevel
        invalidate()
        // The super call comes last, so isEnabled still reports the old value while the alphas
        // above are being applied.
        super.setEnabled(enabled)
    }

    /**
     * ロックされた状態のセッタ。
     * @param value true=ロック状態にする。false=アンロック状態にする。
     */
    fun setLocked(value: Boolean) {
        // This commits the state instantly, with no animation, no listener call and no vibration.
        // cursorPaint's alpha is left unchanged.
        this.locked = value
        if (this.locked) {
            // Before the first onSizeChanged both bounds are 0; onSizeChanged later moves the
            // cursor to the correct end.
            setCursorPositionX(maxCursorX)
            backSideColor = lockColor
            lockIcon?.alpha = alphaLevel
            lockTextPaint.alpha = alphaLevel
            unlockTextPaint.alpha = 0x00
            unlockIcon?.alpha = 0x00
        } else {
            setCursorPositionX(minCursorX)
            backSideColor = unlockColor
            lockIcon?.alpha = 0x00
            lockTextPaint.alpha = 0x00
            unlockTextPaint.alpha = alphaLevel
            unlockIcon?.alpha = alphaLevel
        }
        // Applied after the backSideColor assignment, because that setter's setColor overwrites
        // the paint's alpha.
        backPaint.alpha = alphaLevel
        invalidate()
    }

    /**
     * イベントリスナを指定する。
     * @param listener OnSlideLockListener。
     */
    fun setOnSlideLockListener(listener: OnSlideLockListener) {
        // Only one listener is held; each call replaces the previous one, including a lambda set
        // through the other overload.
        this.listener = listener
    }

    /**
     * イベントリスナを指定する。
     * @param listener 匿名関数。
     */
    fun setOnSlideLockListener(listener: (View, Boolean) -> Unit) {
        // The lambda is wrapped in an OnSlideLockListener, so both overloads feed the same
        // listener field.
        this.listener = object : OnSlideLockListener {
            override fun onLockChanged(view: View, locked: Boolean) {
                listener(view, locked)
            }
        }
    }

    /**
     * バイブを鳴らす。
     */
    private fun vibrate() {
        // 権限が無ければバイブしない
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.VIBRATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission the method returns quietly and the state change still
            // completes.
            return
        }
        // バイブを鳴らす
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).also {
            // API 26 and above use a one-shot VibrationEffect at the default amplitude; older
            // releases fall back to the deprecated duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the VIBRATE permission the method returns silently.
                it.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                it.vibrate(VIBRATE_DURATION)
            }
        }
    }

    /*
     * 各種アニメーション関係
     */

    /**
     * 背景色、アイコンの色、ラベルの色をテカテカさせる。→ロック状態へ。
     */
    private fun animateToLocked() {
        // Runs on release past the threshold. It animates from the current drag position and
        // colour, not from the unlocked end, so the slide continues smoothly from where the finger
        // let go.
        val animation = AnimatorSet()

        // 背景色アニメーション
        val colorAnimator = ValueAnimator
            .ofArgb(backSideColor, lockColor)
            .apply {
                addUpdateListener {
                    backSideColor = it.animatedValue as Int
                    invalidate()
                }
            }

        // カーソルの横座標アニメーション
        val cursorAnimator = ValueAnimator
            .ofFloat(cursorX, maxCursorX)
            .apply {
                // Each frame goes through setCursorPositionX, so the animated value stays within
                // the travel range.
                addUpdateListener {
                    setCursorPositionX(it.animatedValue as Float)
                    invalidate()
                }
            }

        // lockアルファアニメーション
        val lockAlphaAnimator = ValueAnimator
            .ofInt(0x00, 0xFF)
            .apply {
                // The lock alpha only ever rises here. For example, if a drag animation already
                // set the icon to 200, an animated value of 50 leaves it at 200, so overlapping
                // animators cannot make it dim.
                addUpdateListener {
                    val alpha = it.animatedValue as Int
                    lockIcon?.also { icon ->
                        icon.alpha = if (icon.alpha >= alpha) icon.alpha else alpha
                    }
                    lockTextPaint.alpha = if (lockTextPaint.alpha >= alpha) lockTextPaint.alpha else alpha
                    invalidate()
                }
            }

        // unlockアルファアニメーション
        val unlockAlphaAnimator = ValueAnimator
            .ofInt(0xFF, 0x00)
            .apply {
                // The unlock alpha only ever falls, which is the mirror of the rule above; the
                // smaller of the current and animated values wins.
                addUpdateListener {
                    val alpha = it.animatedValue as Int
                    unlockIcon?.also { icon ->
                        icon.alpha = if (icon.alpha <= alpha) icon.alpha else alpha
                    }
                    unlockTextPaint.alpha = if (unlockTextPaint.alpha <= alpha) unlockTextPaint.alpha else alpha
                    invalidate()
                }
            }

        // ひとまとめにする
        animation.playTogether(cursorAnimator, colorAnimator, lockAlphaAnimator, unlockAlphaAnimator)
        // A duration set on the AnimatorSet applies to every child animator, so all four run for
        // ANIMATE_DURATION together.
        animation.duration = ANIMATE_DURATION
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // If the view was already locked (a drag that ended back on the locked side),
                // nothing is committed, the listener is not called and there is no vibration.
                if (!locked) {
                    setLocked(true)
                    listener?.onLockChanged(this@SlideLockView, locked)
                    vibrate()
                }
            }

            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        // The slide is not cancelled by a new touch, so its update listener keeps moving the
        // cursor while any new drag also moves it.
        animation.start()
    }

    /**
     * 背景色、アイコンの色、ラベルの色をテカテカさせる。→ロック状態へ。
     */
    private fun fadeTowardLock() {
        // The drag-time version blends only the background colour and icon alphas. It moves no
        // cursor, leaves the text to fadeOutText, and never changes locked.
        AnimatorSet()
            .also {
                // 背景色アニメーション
                val colorAnimator = ValueAnimator
                    .ofArgb(backSideColor, lockColor)
                    .apply {
                        addUpdateListener { animation ->
                            backSideColor = animation.animatedValue as Int
                            invalidate()
                        }
                    }

                // lockアルファアニメーション
                val lockAlphaAnimator = ValueAnimator
                    .ofInt(0x00, 0xFF)
                    .apply {
                        addUpdateListener {
                            val alpha = it.animatedValue as Int
                            lockIcon?.also { icon ->
                                icon.alpha = if (icon.alpha >= alpha) icon.alpha else alpha
                            }
                            invalidate()
                        }
                    }

                // unlockアルファアニメーション
                val unlockAlphaAnimator = ValueAnimator
                    .ofInt(0xFF, 0x00)
                    .apply {
                        addUpdateListener {
                            val alpha = it.animatedValue as Int
                            unlockIcon?.also { icon ->
                                icon.alpha = if (icon.alpha <= alpha) icon.alpha else alpha
                            }
                            invalidate()
                        }
                    }
                // ひとまとめにする
                it.playTogether(colorAnimator, lockAlphaAnimator, unlockAlphaAnimator)
                // The duration on the set overrides each child's own duration.
                it.duration = ANIMATE_DURATION
            }
            .start()
    }

    /**
     * 文字を消す。
     */
    private fun fadeOutText() {
        // Both labels fade together and neither is ever raised here, so labels stay hidden during
        // a drag until a slide or setLocked restores them.
        val animator = ValueAnimator.ofInt(0xFF, 0x00)
        animator.duration = ANIMATE_DURATION
        animator.addUpdateListener {
            val alpha = it.animatedValue as Int
            // Each paint keeps the lower of its current alpha and the animated value, so a label
            // already at 0 stays at 0.
            unlockTextPaint.alpha = if (unlockTextPaint.alpha <= alpha) unlockTextPaint.alpha else alpha
            lockTextPaint.alpha = if (lockTextPaint.alpha <= alpha) lockTextPaint.alpha else alpha
            invalidate()
        }
        animator.start()
    }

    /**
     * 背景色、アイコンの色、ラベルの色をテカテカさせる。→アンロック状態へ。
     */
    private fun animateToUnlocked() {
        // This is the mirror of animateToLocked: it slides to minCursorX and fades the lock
        // visuals out and the unlock visuals in.
        val animation = AnimatorSet()

        // 背景色アニメーション
        val colorAnimator = ValueAnimator
            .ofArgb(backSideColor, unlockColor)
            .apply {
                addUpdateListener {
                    backSideColor = it.animatedValue as Int
                    invalidate()
                }
            }

        // カーソルの横座標アニメーション
        val cursorAnimator = ValueAnimator
            .ofFloat(cursorX, minCursorX)
            .apply {
                addUpdateListener {
                    setCursorPositionX(it.animatedValue as Float)
                    invalidate()
                }
            }

        // lockアルファアニメーション
        val lockAlphaAnimator = ValueAnimator
            .ofInt(0xFF, 0x00)
            .apply {
                addUpdateListener {
                    val alpha = it.animatedValue as Int
                    lockIcon?.also { icon ->
                        icon.alpha = if (icon.alpha <= alpha) icon.alpha else alpha
                    }
                    lockTextPaint.alpha = if (lockTextPaint.alpha <= alpha) lockTextPaint.alpha else alpha
                    invalidate()
                }
            }

        // unlockアルファアニメーション
        val unlockAlphaAnimator = ValueAnimator
            .ofInt(0x00, 0xFF)
            .apply {
                addUpdateListener {
                    val alpha = it.animatedValue as Int
                    unlockIcon?.also { icon ->
                        icon.alpha = if (icon.alpha >= alpha) icon.alpha else alpha
                    }
                    unlockTextPaint.alpha = if (unlockTextPaint.alpha >= alpha) unlockTextPaint.alpha else alpha
                    invalidate()
                }
            }

        // ひとまとめにする
        animation.playTogether(cursorAnimator, colorAnimator, lockAlphaAnimator, unlockAlphaAnimator)
        animation.duration = ANIMATE_DURATION
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // The commit, listener call and vibration happen only when the view was locked, so
                // releasing an unlocked drag on the unlocked side is silent.
                if (locked) {
                    setLocked(false)
                    listener?.onLockChanged(this@SlideLockView, locked)
                    vibrate()
                }
            }

            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animation.start()
    }

    /**
     * 背景色、アイコンの色、ラベルの色をテカテカさせる。→アンロック状態へ。
     */
    private fun fadeTowardUnlock() {
        // This is the mirror of fadeTowardLock: it blends the background toward unlockColor and
        // the icons toward the unlock look, without touching locked.
        AnimatorSet()
            .also {
                // 背景色アニメーション
                val colorAnimator = ValueAnimator
                    .ofArgb(backSideColor, unlockColor)
                    .apply {
                        addUpdateListener { animation ->
                            backSideColor = animation.animatedValue as Int
                            invalidate()
                        }
                    }

                // lockアルファアニメーション
                val lockAlphaAnimator = ValueAnimator
                    .ofInt(0xFF, 0x00)
                    .apply {
                        addUpdateListener {
                            val alpha = it.animatedValue as Int
                            lockIcon?.also { icon ->
                                icon.alpha = if (icon.alpha <= alpha) icon.alpha else alpha
                            }
                            invalidate()
                        }
                    }

                // unlockアルファアニメーション
                val unlockAlphaAnimator = ValueAnimator
                    .ofInt(0x00, 0xFF)
                    .apply {
                        addUpdateListener {
                            val alpha = it.animatedValue as Int
                            unlockIcon?.also { icon ->
                                icon.alpha = if (icon.alpha >= alpha) icon.alpha else alpha
                            }
                            invalidate()
                        }
                    }
                // ひとまとめにする
                it.playTogether(colorAnimator, lockAlphaAnimator, unlockAlphaAnimator)
                it.duration = ANIMATE_DURATION
            }
            .start()
    }

    /**
     * Clamps to [minCursorX, maxCursorX], checking the upper bound last. If a small view makes
     * minCursorX exceed maxCursorX, any position at or above maxCursorX ends at maxCursorX.
     */
    private fun setCursorPositionX(posX: Float) {
        cursorX = posX
        if (posX <= minCursorX) {
            cursorX = minCursorX
        }
        if (posX >= maxCursorX) {
            cursorX = maxCursorX
        }
    }

    /*
     * 初期化
     */
    init {
        // Values come from the layout attributes, then the theme's slideLockViewStyle, then the
        // SlideLockView style.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SlideLockView,
            defStyleAttr,
            R.style.SlideLockView
        )
        // The finally block recycles the TypedArray even if a read throws.
        try {
            val defaultUnlockColor = ContextCompat.getColor(context, R.color.selrovikButtonGray)
            val defaultLockColor = ContextCompat.getColor(context, R.color.selrovikButtonBlue)
            val defaultCursorColor = ContextCompat.getColor(context, R.color.selrovikWhite)
            val defaultTextColor = ContextCompat.getColor(context, R.color.selrovikWhite)
            val defaultIconColor = ContextCompat.getColor(context, R.color.selrovikWhite)
            // setLocked runs before the colours are read, so its backSideColor comes from the
            // still-zero lockColor/unlockColor. The mirrored block below reapplies them.
            setLocked(typedArray.getBoolean(R.styleable.SlideLockView_initialLocked, false))
            // These plain fields have no setter side effects. The colours are only applied through
            // backSideColor by the mirrored block below or by a later state change.
            unlockColor = typedArray.getColor(R.styleable.SlideLockView_unlockColor, defaultUnlockColor)
            lockColor = typedArray.getColor(R.styleable.SlideLockView_lockColor, defaultLockColor)
            cursorColor = typedArray.getColor(R.styleable.SlideLockView_cursorColor, defaultCursorColor)
            textColor = typedArray.getColor(R.styleable.SlideLockView_textColor, defaultTextColor)
            unlockText = typedArray.getString(R.styleable.SlideLockView_unlockText) ?: ""
            lockText = typedArray.getString(R.styleable.SlideLockView_lockText) ?: ""
            // The size is read in whole pixels, falling back to the slide_lock_text_size
            // dimension.
            textSize = typedArray.getDimensionPixelSize(
                R.styleable.SlideLockView_textSize,
                typedArray.resources.getDimensionPixelSize(R.dimen.slide_lock_text_size)
            ).toFloat()
            // The resource setters load and tint the icons with the iconColor at that moment;
            // iconColor is set afterwards, and its setter retints both icons.
            unlockIconRes = typedArray.getResourceId(
                R.styleable.SlideLockView_unlockIcon,
                R.drawable.ic_home_slide_unlock
            )
            lockIconRes = typedArray.getResourceId(
                R.styleable.SlideLockView_lockIcon,
                R.drawable.ic_home_slide_lock
            )
            iconColor = typedArray.getColor(R.styleable.SlideLockView_symbolColor, defaultIconColor)
            // This assignment goes through the overridden setEnabled, which sets alphaLevel before
            // the mirrored block below reads it.
            isEnabled = typedArray.getBoolean(R.styleable.SlideLockView_android_enabled, true)
        } finally {
            typedArray.recycle()
        }
        // width and height are still 0 during construction, so these initial rectangles are
        // placeholders that onDraw overwrites on every frame.
        trackRect = RectF(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            (width - paddingEnd).toFloat(),
            (height - paddingBottom).toFloat()
        )
        cursorRect = RectF(
            16f,
            16f,
            (height - 16).toFloat(),
            (height - 16).toFloat()
        )
        // This reloads both icons and tints them with iconColor, as its setter does.
        unlockIcon = ResourcesCompat.getDrawable(context.resources, unlockIconRes, context.theme)
            ?.also { DrawableCompat.setTint(it, iconColor) }
        lockIcon = ResourcesCompat.getDrawable(context.resources, lockIconRes, context.theme)
            ?.also { DrawableCompat.setTint(it, iconColor) }
        // Centre alignment makes the x passed to drawText the middle of each label, which is why
        // onDraw passes the content centre.
        unlockTextPaint.textAlign = Paint.Align.CENTER
        lockTextPaint.textAlign = Paint.Align.CENTER

        // 鏡像の判断
        mirrored = locked
        // A view that starts locked uses the negative travel range in onSizeChanged. The visible
        // state is reapplied here because the earlier setLocked call and the textColor and
        // cursorColor setters overwrote the alphas.
        if (mirrored) {
            backSideColor = lockColor
            lockIcon?.apply {
                alpha = alphaLevel
            }
            lockTextPaint.alpha = alphaLevel
            unlockTextPaint.alpha = 0x00
            unlockIcon?.apply { alpha = 0x00 }
            cursorPaint.alpha = alphaLevel
        } else {
            backSideColor = unlockColor
            lockIcon?.apply { alpha = 0x00 }
            lockTextPaint.alpha = 0x00
            unlockTextPaint.alpha = alphaLevel
            unlockIcon?.apply { alpha = alphaLevel }
            cursorPaint.alpha = alphaLevel
        }
        // This comes last, after backSideColor's setColor has reset the paint alpha in either
        // branch.
        backPaint.alpha = alphaLevel
    }
}
