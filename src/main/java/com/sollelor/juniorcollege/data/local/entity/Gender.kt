/*
 * Defines the three gender values: male, female and other.
 */
package com.sollelor.juniorcollege.data.local.entity

enum class Gender { MALE, FEMALE, OTHER }
