// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Sends each prompt, hands the next chat line to it, and abandons itself after the timeout. */
public class Conversation {
    private final Plugin plugin;
    private final Conversable forWhom;
    private final ConversationContext context;
    private final boolean localEcho;
    private final int timeoutSeconds;
    private final List<ConversationAbandonedListener> listeners;
    private Prompt currentPrompt;
    private BukkitTask timeoutTask;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, boolean localEcho, int timeoutSeconds,
                        List<ConversationAbandonedListener> listeners) {
        this.plugin = plugin;
        this.forWhom = forWhom;
        this.context = new ConversationContext(plugin, forWhom);
        this.currentPrompt = firstPrompt;
        this.localEcho = localEcho;
        this.timeoutSeconds = timeoutSeconds;
        this.listeners = new ArrayList<>(listeners);
    }

    public Conversable getForWhom() { return forWhom; }
    public ConversationContext getContext() { return context; }

    public void begin() {
        if (forWhom.beginConversation(this)) {
            forWhom.sendRawMessage(currentPrompt.getPromptText(context));
            restartTimeout();
        }
    }

    public void acceptInput(String input) {
        // Bukkit puts the conversation prefix before the echoed input; this stub echoes the bare
        // input.
        if (localEcho) forWhom.sendRawMessage(input);
        // Bukkit ignores input once the conversation has no prompt; here input after the end
        // reaches a null prompt and throws.
        currentPrompt = currentPrompt.acceptInput(context, input);
        if (currentPrompt == Prompt.END_OF_CONVERSATION) {
            end(true);
        } else {
            forWhom.sendRawMessage(currentPrompt.getPromptText(context));
            restartTimeout();
        }
    }

    public void abandon() { end(false); }

    /**
     * Bukkit marks the conversation abandoned and notifies listeners only once; this stub has no
     * such guard, so a repeated abandon notifies them again.
     */
    private void end(boolean graceful) {
        if (timeoutTask != null) timeoutTask.cancel();
        forWhom.abandonConversation(this);
        ConversationAbandonedEvent event = new ConversationAbandonedEvent(context, graceful);
        listeners.forEach(l -> l.conversationAbandoned(event));
    }

    private void restartTimeout() {
        if (timeoutTask != null) timeoutTask.cancel();
        if (timeoutSeconds > 0) {
            timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, this::abandon, timeoutSeconds * 20L);
        }
    }
}
