/*
 * Displays the user agreement as styled text reached from the permission screen: the layout is
 * inflated in onCreateView, then the HTML string resource is parsed in legacy mode and shown in
 * the body text view.
 */
package jp.selrovik.modelc2.policy

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.binding.UserAgreementBinding

class UserAgreementFragment : Fragment() {

    private lateinit var binding: UserAgreementBinding

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = UserAgreementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This two-argument fromHtml overload needs API 24 or higher.
        binding.userAgreementBodyText.text = Html.fromHtml(
                getString(R.string.userAgreementBodyText), Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
