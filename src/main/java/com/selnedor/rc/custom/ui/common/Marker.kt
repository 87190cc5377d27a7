/*
 * Empty interface with no members.
 */
package com.selnedor.rc.custom.ui.common

interface Marker
