/*
 * Builds the navigation actions that leave the ticket screen: one opens the new-ticket screen, and
 * two open the ticket list, differing only in action id. Each action is a data class holding its
 * arguments. getActionId names the action resource, and getArguments packs the fields into a
 * Bundle under fixed string keys, which the destination must read by the same strings. The
 * companion functions only construct the matching class and return it typed as NavDirections.
 * Section and SectionItem are stored as Parcelable when their class implements it, otherwise as
 * Serializable, otherwise getArguments throws.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Ticket
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

/**
 * The constructor is private, so this class is never instantiated; only its nested classes and
 * companion are used.
 */
class TicketFragmentDirections private constructor() {
  /**
   * preselectedCategory defaults to -1 when the caller gives none.
   */
  data class ActionTicketFragmentToNuovoTicketFragment(
    val section: Section,
    val preselectedCategory: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_ticketFragment_to_nuovoTicketFragment

    /**
     * The check runs on the declared class, not on the object, so the branch depends only on
     * Section's type and the cast in it cannot fail.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          result.putSerializable("section", this.section as Serializable)
        } else {
          // Reached only if Section implements neither interface. Navigation then fails with this
          // exception when the Bundle is built, instead of passing without the argument.
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // -1 is written like any other value, so the receiver reads -1 when no category was
        // chosen.
        result.putInt("preselectedCategory", this.preselectedCategory)
        return result
      }
  }

  /**
   * Carries five arguments; dataSource and idTicket may be null.
   */
  data class ActionTicketFragmentToListaTicketFragment(
    val idStato: Int,
    val dataSource: Array<Ticket>?,
    val section: Section,
    val sectionItem: SectionItem,
    val idTicket: String?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_ticketFragment_to_listaTicketFragment

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putInt("idStato", this.idStato)
        // For putParcelableArray to accept this array, Ticket must be Parcelable. A null
        // dataSource is stored as a null value, so the key is still present.
        result.putParcelableArray("dataSource", this.dataSource)
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          result.putSerializable("section", this.section as Serializable)
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // SectionItem goes through its own three-way check, independent of Section; either check
        // can throw.
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putSerializable("sectionItem", this.sectionItem as Serializable)
        } else {
          throw UnsupportedOperationException(SectionItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null idTicket is stored as a null string under the key.
        result.putString("idTicket", this.idTicket)
        return result
      }
  }

  /**
   * Has the same fields and Bundle layout as ActionTicketFragmentToListaTicketFragment; only the
   * id returned by getActionId differs.
   */
  data class ActionTicketFragmentToListaTicketFragmentNoAnimation(
    val idStato: Int,
    val dataSource: Array<Ticket>?,
    val section: Section,
    val sectionItem: SectionItem,
    val idTicket: String?
  ) : NavDirections {
    /**
     * This id is the only difference from the animated list action.
     */
    override fun getActionId(): Int =
      R.id.action_ticketFragment_to_listaTicketFragment_noAnimation

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putInt("idStato", this.idStato)
        result.putParcelableArray("dataSource", this.dataSource)
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
          result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
          result.putSerializable("section", this.section as Serializable)
        } else {
          throw UnsupportedOperationException(Section::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
          result.putSerializable("sectionItem", this.sectionItem as Serializable)
        } else {
          throw UnsupportedOperationException(SectionItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("idTicket", this.idTicket)
        return result
      }
  }

  /**
   * The factories return the NavDirections interface, so callers do not depend on the concrete
   * classes.
   */
  companion object {
    /**
     * Its default of -1 matches the data class default, so omitting the argument gives the same
     * value either way.
     */
    fun actionTicketFragmentToNuovoTicketFragment(section: Section, preselectedCategory: Int = -1):
        NavDirections = ActionTicketFragmentToNuovoTicketFragment(section, preselectedCategory)

    fun actionTicketFragmentToListaTicketFragment(
      idStato: Int,
      dataSource: Array<Ticket>?,
      section: Section,
      sectionItem: SectionItem,
      idTicket: String?
    ): NavDirections = ActionTicketFragmentToListaTicketFragment(idStato, dataSource, section,
        sectionItem, idTicket)

    /**
     * Takes the same parameters as actionTicketFragmentToListaTicketFragment; the two differ only
     * in the action id their result reports.
     */
    fun actionTicketFragmentToListaTicketFragmentNoAnimation(
      idStato: Int,
      dataSource: Array<Ticket>?,
      section: Section,
      sectionItem: SectionItem,
      idTicket: String?
    ): NavDirections = ActionTicketFragmentToListaTicketFragmentNoAnimation(idStato,
        dataSource, section, sectionItem, idTicket)
  }
}
