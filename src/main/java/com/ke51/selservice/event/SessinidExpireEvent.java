/*
 * Marker event with no fields; its type alone carries the signal.
 */
package com.ke51.selservice.event;

public class SessinidExpireEvent
{
}
