/*
 * A class with no members; BillingManager takes an instance at construction.
 */
package io.tormera.sdk

class BreathMonitor
