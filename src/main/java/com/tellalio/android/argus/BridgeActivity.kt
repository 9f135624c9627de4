/*
 * Shows a confirm dialog and, on OK, requests a login token code through API, returning it to the
 * caller as the activity result. onCreate reads an optional message extra, and onResume builds the
 * loading spinner and shows the confirm dialog. The dialog buttons and API callbacks finish the
 * activity with either RESULT_OK plus a code extra or RESULT_CANCELED. The loading and
 * confirmDialog fields keep a resume from stacking new dialogs over visible ones.
 */
package com.tellalio.android.argus

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.LoginTokenCodeModel
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.LoginTokenCodeRequest

class BridgeActivity : AppCompatActivity() {

    /**
     * When empty, the layout's own text stays in the dialog.
     */
    private var message = ""
    private lateinit var loading: ProgressDialog
    private var confirmDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val mExtras = intent.extras
        mExtras?.run {
            message = mExtras.getString("message") ?: ""
        }

    }

    override fun onResume() {
        super.onResume()
        // A visible spinner means a request is pending, so nothing is rebuilt.
        if (::loading.isInitialized && loading.isShowing) return

        // Runs on every resume; a pending request or a confirm dialog on screen is kept. loading must
        // exist before OK can show it.
        loading = ProgressDialog(this);
        loading.setCancelable(true);
        loading.setMessage("loading...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        showDialog()
    }

    private fun loadAPIData() {

        API.getInstance().asyncCallRequest(LoginTokenCodeRequest(), object : API.OnAPIAsyncResponse<LoginTokenCodeModel> {
            override fun onAPIRequestSuccess(request: APIRequest<LoginTokenCodeModel>, response: LoginTokenCodeModel?) {
                loading.dismiss()
                val intent = Intent()
                // A null response still returns RESULT_OK, just without the code extra.
                response?.let {
                    intent.putExtra("code", it.code)
                }
                setResult(RESULT_OK, intent)
                finish()
            }

            // Any API failure is reported to the caller as a cancel.
            override fun onAPIRequestFailure(request: APIRequest<LoginTokenCodeModel>, exception: APIException) {
                loading.dismiss()
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        )
    }

    private fun showDialog() {
        // Skips building a second confirm dialog when the activity resumes while one is already on
        // screen.
        if (confirmDialog?.isShowing == true) return
        val dialog = Dialog(this)
        confirmDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_dialog_view)
        val textMessage = dialog.findViewById(R.id.textMessage) as TextView
        if (message.isNotEmpty()) {
            textMessage.text = message
        }

        val txtNo = dialog.findViewById(R.id.dialogButtonNo) as View
        txtNo.setOnClickListener {
            dialog.cancel()
            setResult(RESULT_CANCELED)
            finish()
        }

        val txtOk = dialog.findViewById(R.id.dialogButtonOK) as View
        // OK shows the spinner created in onResume before the request, so both callbacks have a
        // dialog to dismiss.
        txtOk.setOnClickListener {
            dialog.dismiss()
            loading.show()
            loadAPIData()
        }
        dialog.show()
    }
}
