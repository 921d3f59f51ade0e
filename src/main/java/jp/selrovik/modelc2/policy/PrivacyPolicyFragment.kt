/*
 * Displays the privacy policy as styled text reached from the permission screen: the layout is
 * inflated in onCreateView and, once the activity exists, the HTML string resource is parsed and
 * shown in the body text view.
 */
package jp.selrovik.modelc2.policy

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.binding.PrivacyPolicyFragmentBinding

class PrivacyPolicyFragment : Fragment() {

    private lateinit var binding: PrivacyPolicyFragmentBinding

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = PrivacyPolicyFragmentBinding.inflate(
                inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Legacy mode separates block-level elements with blank lines; this two-argument fromHtml
        // needs API 24 or higher.
        binding.bodyText.text = Html.fromHtml(
                getString(R.string.privacyPolicyBodyText), Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
