package com.calrelix.deathwish.model;

/**
 * Element type of GCMIntentService.notificationMessage; the list is declared but never filled.
 */
public class NotificationDataBean
{
}
