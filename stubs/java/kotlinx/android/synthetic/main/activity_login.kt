// Stand-in for the view properties that the kotlinx.android.synthetic compiler plugin (gone from
// current Kotlin) generated for layout activity_login: each returns the view of that id.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galtanor.app.R
import com.galtanor.golib.widget.timer.CountDownTimerView

val Activity.cdtSendMsg: CountDownTimerView get() = findViewById(R.id.cdtSendMsg)
val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.etVerify: EditText get() = findViewById(R.id.etVerify)
val Activity.btnLogin: Button get() = findViewById(R.id.btnLogin)
val Activity.tvTip: TextView get() = findViewById(R.id.tvTip)
val Activity.tvAgree: TextView get() = findViewById(R.id.tvAgree)
val Activity.cbProtocol: CheckBox get() = findViewById(R.id.cbProtocol)
