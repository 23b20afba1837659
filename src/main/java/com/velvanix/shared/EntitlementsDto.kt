/*
 * Holds a user's plan entitlements as serializable data, combining plan limits with own-plan,
 * family-coverage and covering-person details.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any absent field with the "FREE"
 * plan, "NONE" source and free limits.
 */
@Serializable
data class EntitlementsDto(
    val plan: String = "FREE",
    val source: String = "NONE",
    val until: String? = null,
    val trialUsed: Boolean = false,
    val trialEndsAt: String? = null,
    val limits: PlanLimitsDto = PlanLimitsDto.FREE,
    val coveredBy: PersonDto? = null,
    val ownPlan: OwnPlanDto = OwnPlanDto(),
    val family: FamilyCoverageDto = FamilyCoverageDto(),
    val premiumUntil: String? = null,
    val sourceOrgName: String? = null,
    val orgBillingModel: String? = null
)
