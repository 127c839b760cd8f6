// Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk, not served here): its contact screen, which
// the app only names when it reports screen views.
package com.zendesk.sdk.feedback.ui

import androidx.appcompat.app.AppCompatActivity

class ContactZendeskActivity : AppCompatActivity()
