/*
 * Pairs each user role with a fixed integer code, held in number.
 */
package com.alrafen.activities.login

enum class UserRoles(val number: Int)
{
    VIEW(2),
    TURN_IN(26),
    BUY(27),
    DECLINE_ONLY(103)
}
