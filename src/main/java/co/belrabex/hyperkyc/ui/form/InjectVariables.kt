/*
 * Exposes the fragment's stringInjectFromVariables as a plain String-to-String function.
 */
package co.belrabex.hyperkyc.ui.form

class InjectVariables(private val fragment: FormFragment) : (String)->String{
    override fun invoke(text: String): String {
        return fragment.stringInjectFromVariables(text)
    }
}
