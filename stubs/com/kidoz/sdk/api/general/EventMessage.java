// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.general;

public final class EventMessage {
    private final MessageType messageType;
    private final Object additionalParam;

    public enum MessageType { INIT_SDK, INIT_SDK_FAIL_NO_SERVER_RESULT, INIT_SDK_FAIL_VALIDATION_EXCEPTION }

    public EventMessage(MessageType messageType, Object additionalParam) {
        this.messageType = messageType;
        this.additionalParam = additionalParam;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Object getAdditionalParam() {
        return additionalParam;
    }
}
