/*
 * Describes one navigation move, the action
 * R.id.action_leTuePraticheFragment_to_dettaglioPraticaFragment, together with the Pratica,
 * Section and SectionItem it carries. Callers get an instance from the companion function and pass
 * it to navigation as a NavDirections. Navigation then reads getActionId and getArguments. The
 * Bundle uses the keys "pratica", "section" and "sectionItem", stored as Parcelable or
 * Serializable by the same class checks as LeTuePraticheFragmentArgs.toBundle.
 */
package it.zennenor.myecomap.android.sections.zennenor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Pratica
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; it only groups the action class
 * and its factory.
 */
class LeTuePraticheFragmentDirections private constructor() {
    data class ActionLeTuePraticheFragmentToDettaglioPraticaFragment(
        val pratica: Pratica,
        val section: Section,
        val sectionItem: SectionItem
    ) : NavDirections {
        /**
         * Same id for every instance, whatever arguments it holds.
         */
        override fun getActionId(): Int = R.id.action_leTuePraticheFragment_to_dettaglioPraticaFragment

        /**
         * Builds a fresh Bundle on every call, so changes to a returned Bundle do not affect later
         * calls.
         */
        override fun getArguments(): Bundle
            {
                val result = Bundle()
                // Checked against the declared class, so Parcelable is chosen whenever Pratica
                // implements it, even if it is also Serializable.
                if (Parcelable::class.java.isAssignableFrom(Pratica::class.java)) {
                    result.putParcelable("pratica", this.pratica as Parcelable)
                } else {
                    if (Serializable::class.java.isAssignableFrom(Pratica::class.java)) {
                        result.putSerializable("pratica", this.pratica as Serializable)
                    } else {
                        // Reached only when Pratica is neither Parcelable nor Serializable. The
                        // error shows up when the arguments are read, not when the action is
                        // created.
                        throw UnsupportedOperationException(Pratica::class.java
                            .name + " must implement Parcelable or Serializable or must" +
                                " be an Enum.")
                    }
                }
                if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
                    result.putParcelable("section", this.section as Parcelable)
                } else {
                    if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
                        result.putSerializable("section", this.section as Serializable)
                    } else {
                        throw UnsupportedOperationException(Section::class.java
                            .name + " must implement Parcelable or Serializable or must" +
                                " be an Enum.")
                    }
                }
                if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
                    result.putParcelable("sectionItem", this.sectionItem as Parcelable)
                } else {
                    if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                        result.putSerializable("sectionItem",
                            this.sectionItem as Serializable)
                    } else {
                        throw UnsupportedOperationException(SectionItem::class.java
                            .name + " must implement Parcelable or Serializable or must" +
                                " be an Enum.")
                    }
                }
                return result
            }
    }

    companion object {
        /**
         * Typed as NavDirections so that callers depend only on the interface, not on the data
         * class.
         */
        fun actionLeTuePraticheFragmentToDettaglioPraticaFragment(
            pratica: Pratica,
            section: Section,
            sectionItem: SectionItem
        ): NavDirections =
        ActionLeTuePraticheFragmentToDettaglioPraticaFragment(pratica, section, sectionItem)
    }
}
