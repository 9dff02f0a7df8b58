// Stand-in for Forge's Event (host stand-in, not the real code).
package net.minecraftforge.eventbus.api;

public class Event {
}
