package jp.selrovik.modelc2.generated.callback;

/**
 * Click listener that the binding classes share: it reports its fixed source id and the clicked
 * view to the binding.
 */
public final class OnClickListener implements android.view.View.OnClickListener {

  /**
   * Implemented by a binding; the source id tells which of its listeners fired.
   */
  public interface ClickCallback {
    void onItemClick(int sourceId, android.view.View view);
  }

  final ClickCallback callback;
  final int sourceId;

  public OnClickListener(ClickCallback callback, int sourceId) {
    this.callback = callback;
    this.sourceId = sourceId;
  }

  @Override
  public void onClick(android.view.View view) {
    callback.onItemClick(sourceId, view);
  }
}
