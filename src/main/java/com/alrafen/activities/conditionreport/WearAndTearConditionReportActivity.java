/*
 * A condition report that splits the damage list into a non-chargeable group and a chargeable
 * group, each headed by a SECTION_TITLE row carrying that group's formatted subtotal. It plugs
 * into the parent by overriding the two list-building hooks. countChargeables runs first, so the
 * counters decide which groups appear.
 */
package com.alrafen.activities.conditionreport;

import com.alrafen.R;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.conditionreport.Damage;

import java.util.List;

public class WearAndTearConditionReportActivity extends ConditionReportActivity {

	@Override
	protected void buildListDamageData(ConditionReport conditionReport,
			List<ListData> data) {

		countChargeables(conditionReport);

		// For example, three damages with one chargeable give a normal group of two damages
		// followed by an excess group of one; a group with no members gets no header.
		if (numberOfChargeableNo > 0) {
			String normalWearTearTotal = conditionReport.getNonChargeableEstimatedRepairCostTotalFormatted();
			data.add(new ListData(getString(R.string.normalWearTear), normalWearTearTotal, ListDataType.SECTION_TITLE));
			for (final Damage damage : conditionReport.getDamages()) {
				if (!damage.isDamageChargeable()) {
					addDamage(data, damage);
				}
			}
		}


		if (numberOfChargeableYes > 0) {
			String excessWearTearTotal = conditionReport.getChargeableEstimatedRepairCostTotalFormatted();
			data.add(new ListData(getString(R.string.excessWearTear), excessWearTearTotal, ListDataType.SECTION_TITLE));
			for (final Damage damage : conditionReport.getDamages()) {
				if (damage.isDamageChargeable()) {
					addDamage(data, damage);
				}
			}
		}
	}

	@Override
	protected void buildListTotal(ConditionReport conditionReport, List<ListData> data) {
		// Same report total as the parent, under the wear-and-tear label.
		data.add(new ListData(getString(R.string.totalWearTear), conditionReport.getEstimatedRepairCostTotalFormatted(), ListDataType.TOTAL));
	}

}
