package co.belrabex.hyperkyc

import androidx.fragment.app.FragmentActivity
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section
import co.belrabex.hyperkyc.ui.form.FormFragment
import com.google.gson.Gson
import org.robolectric.Robolectric

/** A form section shown in an activity, as the workflow's form module shows it. */
fun showForm(sectionJson: String): FormFragment {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val fragment = FormFragment.newInstance(Gson().fromJson(sectionJson, Section::class.java))
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}
