/*
 * Three theme choices: dark, light or system.
 */
package com.dalvoza.androidsdk.dsmodels

enum class DSTheme { DARK, LIGHT, SYSTEM }
