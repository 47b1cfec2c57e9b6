// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only what
// SmsSendTask uses. See README.
package javax.wireless.messaging;

public interface Message {
}
