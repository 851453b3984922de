/*
 * Turns an HTML template into the shown page. If a Localization is given, buildHtml first swaps
 * each placeholder token for its localized text. It then, in both cases, adds an appId query
 * parameter for the project to the terms and privacy links.
 */
package games.my.mrgs.gdpr.internal

internal class HtmlPageBuilder(
    private val projectId: String,
    private val publisher: String,
    private val html: String,
    private val localization: Localization? = null,
) {

    private val privacyLinks: List<String> = listOf("https://gdpr.example/pub/terms.php", "https://gdpr.example/pub/privacy.php")

    /**
     * A placeholder is handled only if the template contains it, and replace swaps every
     * occurrence. With a null localization only the link rewrite runs.
     */
    fun buildHtml(): String {
        var html = html
        localization?.also { localization ->
            for (holder in PlaceHolder.values()) {
                if (html.contains(holder.placeholder)) {
                    var value = findTextByPlaceholder(holder, localization)
                    // For Korean, the text is wrapped in an unstyled paragraph with keep-all
                    // word-break, so lines break between words rather than inside them.
                    if (localization.language == "ko") {
                        value = "<p style=\"word-break: keep-all; margin: 0; padding: 0;\">$value</p>"
                    }
                    html = html.replace(holder.placeholder, value)
                }
            }
        }
        return modifyTermsLinks(html)
    }

    private fun findTextByPlaceholder(placeholder: PlaceHolder, localization: Localization): String {
        return when (placeholder) {
            PlaceHolder.HEADER -> localization.header
            PlaceHolder.UPDATE_HEADER -> localization.updatedHeader
            PlaceHolder.TEXT -> localization.text
            PlaceHolder.UPDATE_TEXT -> localization.updateText
            PlaceHolder.UPDATE_CHECKBOX -> localization.updateCheckBox
            PlaceHolder.ADVERTISING_TEXT -> localization.advertisingText
            PlaceHolder.ADVERTISING_CHECK_BOX -> localization.advertisingCheckBox
            PlaceHolder.SUBMIT_BUTTON -> localization.submitButton
            PlaceHolder.CONTINUE_BUTTON -> localization.continueButton
            // The publisher name is inserted into the localized text before that text goes into
            // the page.
            PlaceHolder.PUBLISHER_UPDATE_TEXT -> localization.publisherUpdateText.replace("\$GDPR_PUBLISHER\$", publisher)
        }
    }

    /**
     * Handles two link forms. One with a query, such as "L?lang=en", becomes "L?appId=42&lang=en"
     * for projectId 42, keeping existing parameters. A quoted bare "\"L\"" becomes
     * "\"L?appId=42\"". When both forms appear, only the first matching branch runs. An empty
     * projectId or content returns the input unchanged.
     */
    private fun modifyTermsLinks(content: String): String {
        if (projectId.isEmpty() || content.isEmpty()) {
            return content
        }
        var content = content
        for (privacyLink in privacyLinks) {
            val appId = "appId=$projectId"
            when {
                content.contains("$privacyLink?") -> {
                    content = content.replace("$privacyLink?", "$privacyLink?$appId&")
                }
                content.contains("\"$privacyLink\"") -> {
                    content = content.replace("\"$privacyLink\"", "\"$privacyLink?$appId\"")
                }
            }
        }
        return content
    }


    /**
     * Tokens are wrapped in dollar signs in the template. buildHtml replaces them in the order
     * declared here.
     */
    private enum class PlaceHolder(val placeholder: String) {
        HEADER("\$GDPR_HEADER\$"),
        UPDATE_HEADER("\$GDPR_UPDATE_HEADER\$"),
        TEXT("\$GDPR_TEXT\$"),
        UPDATE_TEXT("\$GDPR_UPDATE_TEXT\$"),
        UPDATE_CHECKBOX("\$GDPR_UPDATE_CHECK_BOX\$"),
        ADVERTISING_TEXT("\$GDPR_ADVERTISING_TEXT\$"),
        ADVERTISING_CHECK_BOX("\$GDPR_ADVERTISING_CHECK_BOX\$"),
        SUBMIT_BUTTON("\$GDPR_SUBMIT_BUTTON\$"),
        CONTINUE_BUTTON("\$GDPR_CONTINUE_BUTTON\$"),
        PUBLISHER_UPDATE_TEXT("\$GDPR_PUBLISHER_UPDATE_TEXT\$"),
    }
}
