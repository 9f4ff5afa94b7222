// Stand-in for the AppLovin SDK (com.applovin.communicator), written for this project's adapter: not the real SDK.
package com.applovin.communicator;

public class AppLovinCommunicatorMessage {
}
