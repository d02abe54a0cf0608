// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
    private final Plugin plugin;
    private Prompt firstPrompt;
    private boolean localEcho = true;
    private int timeoutSeconds;
    private final List<ConversationAbandonedListener> listeners = new ArrayList<>();

    public ConversationFactory(Plugin plugin) { this.plugin = plugin; }

    public ConversationFactory withFirstPrompt(Prompt prompt) {
        this.firstPrompt = prompt;
        return this;
    }

    public ConversationFactory withLocalEcho(boolean echo) {
        this.localEcho = echo;
        return this;
    }

    public ConversationFactory withTimeout(int seconds) {
        // Bukkit adds a separate inactivity canceller for each call; here a later call replaces
        // the earlier timeout.
        this.timeoutSeconds = seconds;
        return this;
    }

    public ConversationFactory addConversationAbandonedListener(ConversationAbandonedListener listener) {
        listeners.add(listener);
        return this;
    }

    public Conversation buildConversation(Conversable forWhom) {
        return new Conversation(plugin, forWhom, firstPrompt, localEcho, timeoutSeconds, listeners);
    }
}
