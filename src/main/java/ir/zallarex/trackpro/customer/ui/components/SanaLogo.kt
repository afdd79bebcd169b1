/*
 * Shows the bundled logo drawable at a fixed height of 72dp. With Fit scaling the whole image
 * stays visible at its own aspect ratio. Its width comes from the caller's modifier or from the
 * image itself.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.R

@Composable
fun SanaLogo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.sana_logo),
        contentDescription = "شرکت نمونه",
        modifier = modifier.height(72.dp),
        contentScale = ContentScale.Fit
    )
}
