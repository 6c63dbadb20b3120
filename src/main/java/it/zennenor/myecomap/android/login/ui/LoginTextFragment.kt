/*
 * Holds the login form. It reads username and password, sends the username and the md5 digest of
 * the password to LoginViewModel, and reacts to the view model's LiveData. Observers registered in
 * onCreate drive the UI later: loginFormState enables the button, while loginResult closes the
 * progress dialog and then shows an error or stores flags and opens MainActivity. The view fields
 * are lateinit and set in onCreateView, and observers receive values only once the fragment is
 * started, after the view exists. The password forgotten button moves the shared text pager to the
 * recovery page.
 */
package it.zennenor.myecomap.android.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import it.zennenor.myecomap.android.LoginActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.ViewPagerCustomDuration
import it.zennenor.myecomap.android.login.data.LoginViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.md5

/**
 * Main fragment of the Login page.
 */
class LoginTextFragment : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so its LiveData outlives recreation
     * of the fragment's view.
     */
    private lateinit var viewModel: LoginViewModel
    private lateinit var usernameField : TextInputEditText
    private lateinit var passwordField : TextInputEditText
    private lateinit var buttonLogin : Button

    private lateinit var rememberCheckbox : CheckBox

    /**
     * Progress dialog shown while a login call is pending. It is null before the first attempt and
     * is dismissed when a result arrives.
     */
    private var loading : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the view model
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        // Here we observe some livedata associated to the viewmodel (attributes that can be watched)
        // When their value changes, the observers are called
        viewModel.loginResult.observe(this) {
            // A null result is ignored, which leaves any progress dialog open.
            val loginResult = it ?: return@observe

            // Disable the loading animation
            loading?.dismiss()

            if (loginResult.error != null) {
                // The error may be a resource id or a string

                // We apply some casting based on the fact that 'error' is of 'Any?' datatype
                // (we don't know by default the datatype)
                // In Kotlin, generics works in a strongly typed way by default
                // So the only way to make the code generic and usable for multiple datatypes
                // is using type Any

                // We use a generic label if not recognized
                var errorString = resources.getString(R.string.error_while_loading)
                // A String error is shown as is, an Int is read as a string resource id, and any
                // other type keeps the generic message.
                if (loginResult.error is String) errorString = loginResult.error
                else if (loginResult.error is Int) errorString = resources.getString(loginResult.error)

                // Shows an alert dialog
                context?.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setMessage(errorString)
                    builder.setCancelable(true)
                    builder.setPositiveButton(R.string.ok) { _, _ -> }
                    builder.show()
                }
            }
            // Error and success are checked independently, so a result carrying both shows the
            // dialog and still proceeds to the main screen.
            if (loginResult.success != null) {
                // The login was successful, save the login data

                // First mark first access as successful
                SessionData.set("SD_FirstAccessSMS", true, false)

                // Mark the onboarding view as shown
                activity?.getSharedPreferences("ui_preferences", Context.MODE_PRIVATE)?.edit()?.apply {
                    putBoolean("OnboardingViewShown", true)
                    apply()
                }

                // Save the login data if the remember me checkbox is checked
                if (rememberCheckbox.isChecked) {
                    // The password is saved as the same md5 digest that is sent to login, not as
                    // the typed text.
                    activity?.getSharedPreferences("login_data", Context.MODE_PRIVATE)?.edit()?.apply {
                        putString("LoginCodiceFiscale", usernameField.text.toString())
                        putString("LoginPassword", md5(passwordField.text.toString()))
                        apply()
                    }
                }

                // Go to main, clearing the activity history
                val startIntent = Intent(activity, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and
                // reuses it instead of creating a new one. finish then drops this login screen
                // from the back stack.
                startIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(startIntent)
                activity?.finish()
            }

        }

        viewModel.loginFormState.observe(this) {
            val loginState = it ?: return@observe

            // disable the login button until the form is valid
            buttonLogin.isEnabled = loginState.isDataValid
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.login_text_fragment, container, false)

        // Create the login button action
        usernameField = rootView.findViewById(R.id.username)
        passwordField = rootView.findViewById(R.id.password)
        buttonLogin = rootView.findViewById(R.id.button_login)

        // Blank input counts as empty, so a field holding only spaces triggers the warning dialog
        // instead of a login call.
        buttonLogin.setOnClickListener {

            // Both fields must be filled in to log in
            if (usernameField.text.toString().isNotBlank() && passwordField.text.toString().isNotBlank()) {
                // Hide the keyboard
                activity?.currentFocus?.let { view ->
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
                    // The keyboard is hidden with the focused view's window token before focus is
                    // cleared, since that view supplies the token.
                    view.clearFocus()
                }

                // Show loading
                loading = showProgressDialog(requireContext(), true)

                // Login
                viewModel.login(usernameField.text.toString(), md5(passwordField.text.toString()))
            } else {
                // Alert the user that he needs to insert both fields
                context?.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(resources.getString(R.string.warning))
                    builder.setMessage(resources.getString(R.string.login_insert_all_fields))
                    builder.setCancelable(true)
                    builder.setPositiveButton(R.string.ok) { _, _ -> }
                    builder.show()
                }
            }

        }

        // Reference to the remember me checkbox
        rememberCheckbox = rootView.findViewById(R.id.checkbox)

        // Set the action for the password forgotten button (to change the ViewPager)
        val passwordForgotten = rootView.findViewById<Button>(R.id.password_forgotten)
        passwordForgotten.setOnClickListener {
            // The pager belongs to the activity layout, not this fragment, so it is looked up
            // through the activity and may be null.
            val viewPager = activity?.findViewById<ViewPagerCustomDuration>(R.id.texts)
            // With onboarding already shown, the pager uses the two-page layout and recovery is
            // page 1. Otherwise it holds six pages and recovery is page 5, matching
            // LoginTextsAdapter.
            viewPager?.setCurrentItem(
                if ((activity as? LoginActivity)?.onboardingShown == true) 1 else 5,
                true
            )
        }


        return rootView
    }

    companion object {
        /**
         * Creates a new [LoginTextFragment] instance.
         */
        @JvmStatic
        fun newInstance(): LoginTextFragment {
            return LoginTextFragment()
        }
    }
}
