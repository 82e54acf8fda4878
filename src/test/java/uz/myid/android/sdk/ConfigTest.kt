/*
 * Tests the defaults that MyIdConfig's builder applies. A threshold inside its range is rounded to
 * two decimals, and one outside the range becomes 0.5. Organization details with no phone number,
 * or an empty one, get a default phone and the SDK's logo, while details that are given are kept
 * as they are.
 */
package uz.myid.android.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.model.OrganizationDetails

class ConfigTest {
    @Test
    fun thresholdIsRoundedInRangeAndOtherwiseHalf() {
        // Each call builds a new config, so one case cannot affect another.
        val threshold = { value: Float -> MyIdConfig.builder("c").withThreshold(value).build().threshold }
        // 0.555 rounds up to 0.56, and 0.99 is kept, so 0.99 is still within the range.
        assertEquals(0.56f, threshold(0.555f))
        assertEquals(0.99f, threshold(0.99f))
        // Both 0.3 and 1.0 fall outside the range and become 0.5.
        assertEquals(0.5f, threshold(0.3f))
        assertEquals(0.5f, threshold(1.0f))
    }

    @Test
    fun organizationFallsBackToTheDefaultPhoneAndLogo() {
        val organization = { details: OrganizationDetails -> MyIdConfig.builder("c").withOrganizationDetails(details).build().organizationDetails }
        assertEquals("900000000", organization(OrganizationDetails()).phoneNumber)
        // An empty phone number is treated the same as a missing one.
        assertEquals("900000000", organization(OrganizationDetails(phoneNumber = "")).phoneNumber)
        assertEquals(R.drawable.myid_logo, organization(OrganizationDetails()).logo)
        val given = organization(OrganizationDetails("712000000", R.drawable.myid_icon_call))
        assertEquals("712000000", given.phoneNumber)
        assertEquals(R.drawable.myid_icon_call, given.logo)
    }
}
