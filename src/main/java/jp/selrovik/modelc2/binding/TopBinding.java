/*
 * Abstract binding type for the top screen layout, bound to an AuthenticationViewModel. The
 * constructor receives every view the subclass maps but keeps nine of them as public fields,
 * dropping the image, the linear layout and both greeting texts. setViewModel() is left to the
 * subclass, which stores the model in viewModel and schedules a rebind.
 */
package jp.selrovik.modelc2.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import jp.selrovik.modelc2.top.AuthenticationViewModel;

public abstract class TopBinding extends ViewDataBinding {

    public final ProgressBar progressBar;
    public final LinearLayout topBottomLayout;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final MaterialButton tertiaryButton;
    public final ImageView altImage;
    public final ConstraintLayout rootLayout;
    public final View overlayView;
    public final VideoView topVideo;
    /**
     * Set by the subclass's setViewModel() and read in its executeBindings() and click handler.
     */
    protected AuthenticationViewModel viewModel;

    protected TopBinding(Object bindingComponent, View root, int localFieldCount,
                         ImageView imageView,
                         LinearLayout linearLayout,
                         ProgressBar progressBar,
                         LinearLayout topBottomLayout,
                         MaterialButton primaryButton,
                         MaterialButton secondaryButton,
                         MaterialButton tertiaryButton,
                         ImageView altImage,
                         ConstraintLayout rootLayout,
                         View overlayView,
                         MaterialTextView helloText,
                         MaterialTextView letsConnectText,
                         VideoView topVideo
    ) {
        // localFieldCount is the number of LiveData slots the subclass registers.
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.topBottomLayout = topBottomLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.altImage = altImage;
        this.rootLayout = rootLayout;
        this.overlayView = overlayView;
        this.topVideo = topVideo;
    }

    public abstract void setViewModel(AuthenticationViewModel viewModel);

}
