/* Stand-in for Glossom premium ads' client options (the ad service is not rebuilt here). */
package com.glossompremiumads.Model;

public class ClientOptions {
}
