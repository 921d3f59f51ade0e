/*
 * Ties one list position to a View click listener so a shared callback can learn which item was
 * tapped; onClick hands the stored position and the clicked view to the callback.
 */
package jp.selrovik.modelc2.click.listener;

/**
 * 「クリックされたリスト項目の位置」という文脈を持つクリックリスナーを提供します。
 */
public final class IndexedClickListener implements android.view.View.OnClickListener{

    public interface ClickCallback {
        void onItemClick(int position, android.view.View view);
    }

    final ClickCallback callback;
    final int position;

    public IndexedClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View view) {
        callback.onItemClick(position, view);
    }
}
