/*
 * Fills in report sections chosen by the index given at construction. Each section runs through
 * ReportSection.runGuarded with a title, a second value and a task bound to the report service.
 * Index 0 returns the properties text and hands it to the head-unit task. Index 1 returns the log
 * text; its second value is a could-not-be-read message. Indexes 2 to 6 fill diagnostic sections
 * and return Unit. Any other index lists Android users and adds the app's uid.
 */
package app.report;

import kotlin.Unit;
import app.call.Function1;
import app.storage.DispatchTask;

/** Fills one section of the report, chosen by the section index. */
public final class ReportSection2 implements Function1 {
  public final int sectionIndex;
  public final StrikeReportService report;
  public ReportSection2(StrikeReportService report, int i) {
    this.sectionIndex = i;
    this.report = report;
  }

  @Override
  public final Object invoke(Object section) {
    int i = this.sectionIndex;
    ReportSection reportSection = (ReportSection) section;
    switch (i) {
      case 0: {
        // Read first because the head-unit task on the next line is built from this text.
        String text = (String) reportSection.runGuarded("Properties", null, new StateSourceTask(this.report, 4));
        reportSection.runGuarded("Head unit", Unit.INSTANCE, new DispatchTask(reportSection, text, 7));
        return text;
      }
      case 1: {
        return (String) reportSection.runGuarded("Strike log", "Strike's log could not be read", new StateSourceTask(this.report, 5));
      }
      case 2: {
        StrikeReportService strikeReportService = this.report;
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("Network", unit, new DiagnosticSection(reportSection, strikeReportService, 2));
        reportSection.runGuarded("Remote access", unit, new DiagnosticSection(reportSection, strikeReportService, 3));
        reportSection.runGuarded("Network policy", unit, new DiagnosticSection(reportSection, strikeReportService, 4));
        return unit;
      }
      case 3: {
        StrikeReportService strikeReportService = this.report;
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("Vehicle data path", unit, new DiagnosticSection(reportSection, strikeReportService, 9));
        reportSection.runGuarded("What Strike reads now", unit, new DiagnosticSection(reportSection, strikeReportService, 10));
        return unit;
      }
      case 4: {
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("BYD devices", unit, new DiagnosticSection(reportSection, this.report, 14));
        return unit;
      }
      case 5: {
        StrikeReportService strikeReportService = this.report;
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("Made by", unit, new DiagnosticSection(reportSection, strikeReportService, 15));
        reportSection.runGuarded("ADB now", unit, new DiagnosticSection(reportSection, strikeReportService, 16));
        reportSection.runGuarded("ADB", unit, new ReportSectionTask(reportSection, 7));
        return unit;
      }
      case 6: {
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("Auto-start", unit, new DiagnosticSection(reportSection, this.report, 13));
        return unit;
      }
      // Any index other than 0 to 6, including negative ones, lands here.
      default: {
        Unit unit = Unit.INSTANCE;
        reportSection.runGuarded("Android users", unit, new ReportSectionTask(reportSection, 3));
        // Android gives each user a range of 100000 uids, so dividing gives the user number: uid
        // 1010123 gives user 10.
        Number uidNumber = this.report.serial;
        if (uidNumber != null) {
          int uid = uidNumber.intValue();
          reportSection.addField("Strike app", "uid " + uid + " (user " + (uid / 100000) + ")");
          return unit;
        } else {
          // Without a uid no field is added, and null is returned instead of Unit.
          return null;
        }
      }
    }
  }
}
