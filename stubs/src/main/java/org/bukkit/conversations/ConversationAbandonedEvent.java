// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.conversations;

public class ConversationAbandonedEvent {
    private final ConversationContext context;
    private final boolean graceful;

    public ConversationAbandonedEvent(ConversationContext context, boolean graceful) {
        this.context = context;
        this.graceful = graceful;
    }

    public ConversationContext getContext() { return context; }
    public boolean gracefulExit() { return graceful; }
}
