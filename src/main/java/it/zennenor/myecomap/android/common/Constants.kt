/*
 * Holds the fixed values the app shares across classes: UI and session storage keys, preference
 * names and keys, notification channel and ID values, intent extra names, date patterns and a
 * dialog duration. In this document, MessagingService reads the channel IDs, the badge ID and the
 * push extra names, so changing one of those changes what that service posts and what the launched
 * activity receives.
 */
package it.zennenor.myecomap.android.common

object Constants {

    // style
    const val UI_DASHBOARD_VIEW_STATE = "UI_DashboardViewState"

    // broker
    const val PREVIDENZA_COMPLEMENTARE_CATEGORY = 17
    const val PERSONAL_DATA_CATEGORY = 5
    const val GARANZIE_EMAIL_FOR_REQUESTS = "requests@insurance.example"

    // dates
    const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
    /**
     * Same pattern as DATE_FORMAT, plus a three-digit fraction of seconds after a dot.
     */
    const val DATE_FORMAT_ALT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    // shared preferences
    const val SHARED_PREF_UI_PREFERENCES = "ui_preferences"
    const val SHARED_PREF_LOGIN_DATA = "login_data"
    const val SHARED_PREF_LOGIN_CODICE_FISCALE = "LoginCodiceFiscale"
    const val SHARED_PREF_LOGIN_PASSWORD = "LoginPassword"
    const val SHARED_PREF_ONBOARDINGVIEW_SHOWN = "OnboardingViewShown"
    const val SHARED_PREF_RIVENDITA = "rivendita_data"
    const val SHARED_PREF_LAST_RIVENDITA_VIEWED = "LastRivenditaViewed"

    // firebase
    const val NOTIFICATION_MAIN_CHANNEL_ID = "myecomap_main_channel"
    const val NOTIFICATION_BADGE_CHANNEL_ID = "myecomap_badge_channel"
    /**
     * Fixed ID for the badge notification. Every badge update posts under this ID and replaces the
     * previous one, and a zero count cancels it by the same ID.
     */
    const val NOTIFICATION_BADGE_ID = 1

    // session
    const val SESSION_DATA_UTENTE_LOGGATO = "SD_UtenteLoggato"
    const val SESSION_DATA_DATI_TITOLARE = "SD_DatiTitolare"
    const val SESSION_DATA_FIRST_ACCESS_SMS = "SD_FirstAccessSMS"
    const val SESSION_DATA_DASHBOARD = "SD_Dashboard"
    const val SESSION_DATA_CURRENT_RIVENDITA = "SD_CurrentRivendita"
    const val SESSION_DATA_ELENCO_RIVENDITE = "SD_ElencoRivendite"
    const val SESSION_DATA_DATI_RIVENDITA = "SD_DatiRivendita"
    const val SESSION_DATA_PAGAMENTO_IN_SCADENZA = "SD_PagamentoInScadenza"
    const val SESSION_DATA_TICKET_NON_LETTI = "SD_TicketNonLetti"
    const val SESSION_DATA_ZENNENOR_EXPANDED_SECTION = "SD_Zennenor_ExpandedSection"
    const val SESSION_DATA_ELENCO_NOTIFICHE = "SD_ElencoNotifiche"

    // messaging
    const val ARG_PUSH_TITLE = "Arg_PushTitle"
    const val ARG_PUSH_MESSAGE = "Arg_PushMessage"
    /**
     * MessagingService puts at most one of ARG_ID_TICKET and ARG_ID_NOTIFICA on the launch intent,
     * and it keeps the ticket ID when both arrive.
     */
    const val ARG_ID_TICKET = "Arg_IdTicket"
    const val ARG_ID_NOTIFICA = "Arg_IdNotifica"

    // alert
    const val COMPLETED_ACTION_DIALOG_DURATION = 3500L

    // fragments
    const val ARG_ITEM_ID = "Arg_ItemID"
    const val ARG_TITLE = "Arg_Title"
    const val ARG_TITLE_COLOR = "Arg_TitleColor"
    const val ARG_TEXT = "Arg_Text"
    const val ARG_TIPO_ALLEGATO = "Arg_TipoAllegato"
    const val ARG_TIPO_GARANZIA = "Arg_TipoGaranzia"

}
