// Stand-in for the view properties that the kotlinx.android.synthetic compiler plugin (gone from
// current Kotlin) generated for layout fragment_my_money: each returns the view of that id in the
// fragment's view.
package kotlinx.android.synthetic.main.fragment_my_money

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galtanor.app.R

val Fragment.tvMoneyValue: TextView get() = requireView().findViewById(R.id.tvMoneyValue)
val Fragment.tvTotalOrders: TextView get() = requireView().findViewById(R.id.tvTotalOrders)
val Fragment.tvStartDate: TextView get() = requireView().findViewById(R.id.tvStartDate)
val Fragment.tvEndDate: TextView get() = requireView().findViewById(R.id.tvEndDate)
