/*
 * Carries no data; each instance stands for one tap on a shown ad.
 */
package io.tormera.sdk

class ClickEvent
