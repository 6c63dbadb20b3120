/*
 * Asks for password recovery by fiscal code and then has the recovered password sent by SMS, in
 * two chained view-model calls. The button checks the field, hides the keyboard, opens a progress
 * dialog and starts the recovery request. The recovery-result observer either shows an error or,
 * when the result carries both a password and a phone number, starts the SMS request. The
 * SMS-result observer closes the progress dialog, reports the outcome and moves the text pager
 * back. The progress dialog is held in `loading`, which the click handler sets and both observers
 * close.
 */
package it.zennenor.myecomap.android.login.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import it.zennenor.myecomap.android.LoginActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.zennenor.myecomap.android.common.ViewPagerCustomDuration
import it.zennenor.myecomap.android.login.data.LoginViewModel
import it.norrezo.android.appengine.library.common.showCompletedDialog
import it.norrezo.android.appengine.library.common.showProgressDialog
import java.util.Timer
import java.util.TimerTask

class RecuperaPasswordTextFragment : Fragment() {

	private lateinit var codiceFiscaleField: TextInputEditText

	private lateinit var buttonRecupera: Button

	private var loading: AlertDialog? = null

	private lateinit var viewModel: LoginViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The `ViewModelProvider` is scoped to this fragment, so both result LiveData streams
		// belong to this fragment alone.
		viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

		// Observers are registered in onCreate with the fragment as lifecycle owner, because no
		// view exists yet at this point.
		viewModel.recuperaPasswordResult.observe(this, { result ->
			result ?: return@observe
			if (result.error != null) {
				loading?.dismiss()
				// The error may be a ready String, an Int string-resource id, or anything else,
				// which falls back to the generic loading-error text.
				var errorString = (result.error) as? String
				if (errorString == null) {
					errorString = when (result.error) {
						is Int -> resources.getString(result.error)
						else -> getString(R.string.error_while_loading)
					}
				}

				// A detached fragment has a null context, and then no error dialog is shown.
				context?.let {
					AlertDialog.Builder(it)
						.setMessage(errorString)
						.setCancelable(true)
						.setPositiveButton(R.string.ok) { _, _ -> }
						.show()
				}
			}
			// The recovered password is sent to the user by SMS
			if (result.success?.password != null && result.success.cellulare != null) {
				// The recovered password is put into the SMS text template.
				val message = getString(R.string.sms_new_password, result.success.password)
				// This is the second step, and its outcome arrives in the inviaSMSResult observer
				// below.
				viewModel.inviaSmsRecuperoPassword(message, result.success.cellulare!!)
			}
		})

		viewModel.inviaSMSResult.observe(this, { result ->
			result ?: return@observe
			if (result.error != null) {
				loading?.dismiss()
				// The error is resolved in the same three ways as in the recovery observer.
				var errorString = (result.error) as? String
				if (errorString == null) {
					errorString = when (result.error) {
						is Int -> resources.getString(result.error)
						else -> getString(R.string.error_while_loading)
					}
				}

				context?.let {
					AlertDialog.Builder(it)
						.setMessage(errorString)
						.setCancelable(true)
						.setPositiveButton(R.string.ok) { _, _ -> }
						.show()
				}
			}
			else {
				// The progress dialog opened by the button is closed only on error or at this
				// point.
				loading?.dismiss()
				val dialog = showCompletedDialog(requireContext(), getString(R.string.recupera_password_success))

				// This timer runs on a non-daemon thread and closes the completion dialog after
				// `Constants.COMPLETED_ACTION_DIALOG_DURATION` milliseconds.
				Timer("schedule", false).schedule(object : TimerTask() {
					override fun run() {
						dialog.dismiss()
					}
				}, Constants.COMPLETED_ACTION_DIALOG_DURATION)

				// The pager goes to page 0 when LoginActivity reports that onboarding was shown,
				// and to page 4 otherwise, including when the activity is not a LoginActivity.
				activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
					?.setCurrentItem(if ((activity as? LoginActivity)?.onboardingShown == true) 0 else 4, true)
			}
		})
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The layout is inflated with attachToRoot false, because the fragment manager attaches
		// the returned view.
		val root = inflater.inflate(R.layout.recupera_password_text, container, false)

		codiceFiscaleField = root.findViewById(R.id.codicefiscale)

		buttonRecupera = root.findViewById(R.id.button_recupera)
		buttonRecupera.setOnClickListener {
			// `isBlank` also rejects input that contains only whitespace.
			if (codiceFiscaleField.text.toString().isBlank()) {
				context?.let {
					AlertDialog.Builder(it)
						.setTitle(resources.getString(R.string.warning))
						.setMessage(resources.getString(R.string.login_insert_fiscal_code))
						.setCancelable(true)
						.setPositiveButton(R.string.ok) { _, _ -> }
						.show()
				}
			}
			else {
				// The keyboard is hidden only when some view has focus, and that focus is then
				// cleared.
				activity?.currentFocus?.let { view ->
					val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
					imm?.hideSoftInputFromWindow(view.windowToken, 0)
					view.clearFocus()
				}

				// The dialog is stored in `loading` so the result observers can close it later.
				loading = showProgressDialog(requireContext(), true)
				viewModel.recuperaPassword(codiceFiscaleField.text.toString())
			}
		}

		// The back button picks the same page as the success path does.
		root.findViewById<Button>(R.id.button_prev).setOnClickListener {
			activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
				?.setCurrentItem(if ((activity as? LoginActivity)?.onboardingShown == true) 0 else 4, true)
		}

		return root
	}

	companion object {
		@JvmStatic
		fun newInstance() = RecuperaPasswordTextFragment()
	}
}
