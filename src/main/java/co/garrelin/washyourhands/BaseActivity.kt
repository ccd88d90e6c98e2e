package co.garrelin.washyourhands

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.garrelin.washyourhands.utils.ClientPreferences
import com.google.android.material.snackbar.Snackbar

abstract class BaseActivity : AppCompatActivity() {
    private val context: BaseActivity = this@BaseActivity
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        // Must run before any content is added to the window, or it throws.
        context.requestWindowFeature(Window.FEATURE_NO_TITLE)

        //initListeners is abstract, so every child class of BaseActivity implements it and onCreate calls it.
        initListeners()
    }

    // this method to add transition effect when finish event ends.
    override fun onPause() {
        super.onPause()
        //animation can use on finish for all activity Screen
        if (isFinishing) overridePendingTransition(R.anim.no_change, R.anim.slide_down)
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    // view parameter is, in which place will message appear
    fun showSnackBar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    protected abstract fun initListeners()

    //Activities extend base activity now has clientPreferences with no initialization
    val clientPreferences: ClientPreferences
        get() = App.clientPreferences
}
