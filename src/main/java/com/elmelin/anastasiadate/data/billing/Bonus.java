package com.elmelin.anastasiadate.data.billing;

/**
 * A bonus to credit to the client (body of ApiServer.addBonus).
 */
public class Bonus {
}
