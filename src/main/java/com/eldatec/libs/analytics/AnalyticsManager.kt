/*
 * Keeps one session id at a time. startSession makes a random UUID, sendProtobufEvent logs the
 * event's simple class name with that id, and endSession logs the id and clears it. An event sent
 * outside a session logs null as the id. A second startSession replaces the id without ending the
 * first session.
 */
package com.eldatec.libs.analytics

import android.content.Context
import com.eldatec.libs.core.Logger
import com.google.protobuf.MessageLite
import java.util.UUID

/**
 * Holds the open analytics session. The analytics backend is not part of this app, so each event
 * is logged with its type name and the session it was sent in.
 */
class AnalyticsManager {
    private var sessionId: String? = null

    fun startSession(context: Context) {
        sessionId = UUID.randomUUID().toString()
        Logger.log(this, "session $sessionId started")
    }

    fun sendProtobufEvent(event: MessageLite) {
        Logger.log(this, "${event.javaClass.simpleName} sent in session $sessionId")
    }

    fun endSession(context: Context) {
        Logger.log(this, "session $sessionId ended")
        sessionId = null
    }
}
